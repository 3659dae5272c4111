/*
 * Enrollment step that hands the unit to its NMM's Certificate feature. enroll asks that feature
 * to set the unit's certificate, and deenroll asks it to clear it. Both need the NMM to support
 * the feature, and neither reads the properties or the secure flag.
 */
package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.CertificateFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.Properties;

public class CertificateOperation implements EnrollmentOperationInterface
{
	private static final String TRACE_CONTEXT = "CertificateOperation";

	public CertificateOperation()
	{
	}

	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties properties)
		throws NmmOperationException
	{
		Trace.logInfo( TRACE_CONTEXT, "Performing enroll() of operation." );
		
		//if certificate feature is supported, enroll the unit
		final Nmm nmm = unit.getNmm();
		if ( nmm.isFeatureSupported( "Certificate" ) )
		{
			final CertificateFeatureInterface certificateFeature = 
				(CertificateFeatureInterface)nmm.getFeatureInterface( "Certificate" );
			certificateFeature.setCertificate(tzm, unit );
		}
		else
		{
			Trace.logError( TRACE_CONTEXT, "CertificateFeature not supported. Support expected." );
			// A missing Certificate feature is an error rather than a skipped step, so during
			// enroll it makes the surrounding enrollment roll back earlier operations.
			throw new NmmOperationException();
		}
	}

	public void deenroll(TransactionManager tzm, Unit unit, Properties properties )
		throws NmmOperationException
	{
		Trace.logInfo( TRACE_CONTEXT, "Performing deenroll() of operation." );
		
		//if certificate feature is available on the unit, then remove it
		Nmm nmm = unit.getNmm();
		if ( nmm.isFeatureSupported( "Certificate" ) )
		{
			final CertificateFeatureInterface certificateFeature = 
				(CertificateFeatureInterface)nmm.getFeatureInterface( "Certificate" );
			certificateFeature.clearCertificate(tzm, unit );
		}
		else
		{
			Trace.logError( TRACE_CONTEXT, "CertificateFeature not supported. Support expected." );
			// A failure here during a rollback stops the reverse walk, so operations listed before
			// this one are not deenrolled.
			throw new NmmOperationException();
		}
	}
}
