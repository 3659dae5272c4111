/*
 * Migrates units by handing each one to the Migration feature of its Nmm, along with a TFTP
 * server, an ordered list of firmware references and a secure-mode flag. processProperty collects
 * those settings from task properties, and processUnit turns the numbered image entries into a
 * list on first use, so every property has to arrive before the first unit is processed. Once the
 * checks pass, processUnit returns true as soon as migrate returns. A thrown
 * NmmOperationException's message, or a generic failure text when it has none, becomes the unit's
 * status.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Implements a subclass of UnitProcessingTaskDelegate to migrate the given units.
 */
public class MigrationTaskDelegate
extends UnitProcessingTaskDelegate
{
	private static final String TRACE_CONTEXT = "MigrationTaskDelegate";

	private String m_szTftpServer = null;
	private boolean m_bSecureMode = false;
	private ArrayList m_imageList = null;
	private HashMap m_imageMap = new HashMap();

	protected boolean processUnit(Unit unit , User user)
	{		
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		try {
			Nmm nmm = unit.getNmm();
			
			if(nmm == null)
			{
				updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.error.not.supported"));
				return false;
			}
			
			MigrationFeatureInterface migrationFeature = 
				(MigrationFeatureInterface) nmm.getFeatureInterface("Migration");
			if(migrationFeature == null)
			{
				updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.error.not.supported"));
				return false;
			}

			if(!checkRights(unit, user, 2))
			{
				Trace.logError(TRACE_CONTEXT, "user "+ user.getName() + " not authorized.");
				updateUnitStatus(unit.getOid(), rb.getString("task.migrate.status.error.not.authorized"));
				return false;
			}
			
			// create image list in proper order
			if (m_imageList == null) {
				m_imageList = new ArrayList();
				for (int nIndex = 1; nIndex <= m_imageMap.size(); nIndex++) {
				    m_imageList.add(m_imageMap.get(new Integer(nIndex)));
				}
			}
						
			migrationFeature.migrate(this, unit, m_szTftpServer, m_imageList, m_bSecureMode);
			return true;
		} catch (NmmOperationException noException) {
		    Trace.logError(TRACE_CONTEXT, "Migration failed [" + unit.getOid() + "]", noException);
		    updateUnitStatus(unit.getOid(), noException.getMessage() != null ? noException.getMessage() : rb.getString("task.migrate.status.failed"));
		    return false;
		}
	}

	protected void processProperty(String szKey, String szValue)
	{
		if (szKey.startsWith("ImageInfo.")) {
			// Splitting on a literal dot turns a key such as ImageInfo.2 into position 2, while
			// ImageInfo.2.x gives three parts and is logged and ignored.
			String[] aszData = szKey.split("[.]");
			if (aszData.length != 2) {
				Trace.logError(TRACE_CONTEXT, "Invalid Key "+" [" + szKey + "]");
				return;
			}

			int nPos = 0;
			try {
				nPos = Integer.parseInt(aszData[1]);
			}
			catch (Exception e) {
				Trace.logError(TRACE_CONTEXT, "Invalid Key" + " [" + szKey + "]", e);
			
				return;
			}

			// A repeated position replaces the earlier entry, so the last value received for a
			// position wins.
			m_imageMap.put(new Integer(nPos), new FirmwareReference(szValue));
		} 
		else if (szKey.equals("TftpServer")) {
			m_szTftpServer = szValue;
		} 
		else if (szKey.equals("secureMode")) {
			// Boolean parsing ignores case, and any text other than true, including null, gives
			// false.
			m_bSecureMode = new Boolean(szValue).booleanValue();
		}
	}
}
