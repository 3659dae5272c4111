/*
 * Fetches a device's X.509 certificate during enrollment and stores it as a Certificate record
 * owned by that unit. The certificate is retrieved through CycladesHttpsHelper using the unit's IP
 * address. It is saved inside the caller's transaction. Database failures are rethrown as
 * NmmOperationException, and de-enrollment does nothing.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.enrollment.EnrollmentOperationInterface;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import java.sql.SQLException;
import java.util.Properties;

public class ObtainCertificateOperation implements
		EnrollmentOperationInterface 
{
	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties parms)
			throws NmmOperationException {
		// get the cert from the device and save it in the database
		try {
			Certificate cert = GlobalInjectService.getService(Certificate.class);
			// Linking the record to the unit's oid lets the stored certificate be found per unit.
			cert.setOwnerId(unit.getOid());
			cert.setX509Certificate(CycladesHttpsHelper.getCertificate(unit
					.getIpAddress()));
			// Saving through tzm makes the insert part of the caller's transaction; the
			// SQLException is wrapped below with its cause kept.
			cert.save(tzm);
		} catch (SQLException sqle) {
			throw new NmmOperationException(
					"Could Not Save X509 Certificate to DB!", sqle);
		}
	}
	public void deenroll(TransactionManager cConn, Unit unit, Properties parms)
	throws NmmOperationException {}
}
