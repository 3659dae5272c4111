/*
 * Declares the Certificate feature, which sets or clears the certificate on a Unit. Each operation
 * has an overload that also takes a TransactionManager, and all of them report failure as
 * NmmOperationException.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;

public interface
    CertificateFeatureInterface
        extends FeatureInterface
        
{
    final static String FEATURE_NAME = "Certificate";
        
    void setCertificate( Unit unit )
        throws
            NmmOperationException;

    /**
     * The same as the single-argument form, but the work is done with the given
     * TransactionManager.
     */
    void setCertificate( TransactionManager tm,
                         Unit unit )
        throws
            NmmOperationException;
        
    void clearCertificate( Unit unit )
        throws
            NmmOperationException;
    
    void clearCertificate( TransactionManager tm,
                           Unit unit )
        throws
            NmmOperationException;
}
