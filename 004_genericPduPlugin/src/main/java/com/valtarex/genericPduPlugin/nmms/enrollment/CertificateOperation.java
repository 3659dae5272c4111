/*
 * Enrollment step that checks the unit's NMM for the Certificate feature and obtains that
 * feature's interface in both enroll and deenroll. When the feature is absent, either call logs an
 * error and throws an NmmOperationException with no cause; bSecure and the properties are not
 * read.
 */
package com.valtarex.genericPduPlugin.nmms.enrollment;

import com.valtarex.genericPduPlugin.nmms.interfaces.CertificateFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.Properties;

/**
 * Operation that requires the unit's NMM to support the certificate feature.
 */
public class CertificateOperation implements EnrollmentOperationInterface {
  private static final String TRACE_CONTEXT = "CertificateOperation";

  public void enroll(Unit unit, boolean bSecure, Properties properties)
      throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation.");
    Nmm nmm = unit.getNmm();
    // The support check and the lookup use the same "Certificate" key, so the lookup runs only for
    // a feature the NMM reports as supported. A returned object that is not a
    // CertificateFeatureInterface throws ClassCastException.
    if (nmm.isFeatureSupported("Certificate")) {
      CertificateFeatureInterface certificateFeature = (CertificateFeatureInterface) nmm
          .getFeatureInterface("Certificate");
    } else {
      Trace.logError(TRACE_CONTEXT, "CertificateFeature not supported. Support expected.");
      throw new NmmOperationException();
    }
  }

  public void deenroll(Unit unit, Properties properties) throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "Performing deenroll() of operation.");
    Nmm nmm = unit.getNmm();
    if (nmm.isFeatureSupported("Certificate")) {
      CertificateFeatureInterface certificateFeature = (CertificateFeatureInterface) nmm
          .getFeatureInterface("Certificate");
    } else {
      Trace.logError(TRACE_CONTEXT, "CertificateFeature not supported. Support expected.");
      throw new NmmOperationException();
    }
  }
}
