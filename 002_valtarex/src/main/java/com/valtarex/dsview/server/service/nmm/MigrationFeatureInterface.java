package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.AVWorksMigrationTaskDelegate;
import com.valtarex.dsview.server.task.MigrationTaskDelegate;

import java.util.List;

/**
 * Migration feature. migratingFrom tells callers which of the three source kinds applies.
 */
public interface MigrationFeatureInterface extends FeatureInterface
{
	public static final String FEATURE_NAME = "Migration";

	/**
	 * Compare these with equals, not ==, since migratingFrom returns an Integer.
	 */
	public static final Integer AVWORKS_COMPATIBLE = new Integer(1);
	public static final Integer DSVIEW_COMPATIBLE = new Integer(2);
	public static final Integer NMM_PLUGIN_NO_UPGRADE = new Integer(3);

	/**
	 * @return One of AVWORKS_COMPATIBLE, DSVIEW_COMPATIBLE or NMM_PLUGIN_NO_UPGRADE.
	 */
	public Integer migratingFrom();

	/**
	 * Returns a list of user-defined firmware images. The caller should present this list
	 * to the user for choosing one of these images for a migration action.
	 * 
	 * @return A list of firmware images.
	 */
	public List getDefaultMigrationImages() throws NmmOperationException;

	/**
	 * Migrate units from a previous version to a version the NMM can manage. The range of source
	 * versions support depends on the NMM migrating units from that version.
	 * 
	 * @param taskDelegate
	 * @param target
	 * @param sourceVersion
	 * @param images
	 * @param forceMigration
	 *            Force the migration to happen.
	 * @throws NmmOperationException
	 */
	public void migrate(MigrationTaskDelegate taskDelegate, Unit target, String sourceVersion, List images, boolean forceMigration) throws NmmOperationException;

	public void migrate(AVWorksMigrationTaskDelegate taskDelegate, Unit migrationTarget, User currentUser, List migrationUnits, boolean migrateUsers, boolean migrateEventsTo4, boolean migrateSettings, String targetMBIUrl, String targetSNMPAgentUrl) throws NmmOperationException;
}
