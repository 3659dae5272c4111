/*
 * Reboots a unit through its IPMI proxy and can wait until the unit answers again. doReboot turns
 * an IPMI error code of 5 into NmmCommunicationException and every other code into
 * NmmOperationException. doRebootAndWait calls doReboot, then polls getVersion until a call
 * succeeds or the timeout passes.
 */
package com.valtarex.dsview.server.nmms.control;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.osa.ipmi.IPMIHelper;

import java.rmi.RemoteException;

import org.apache.axis.types.UnsignedShort;

public class DsiControlSupport extends AbstractGenericControlSupport {
    /**
     * Both delays are system properties read once at class load with Long.getLong, defaulting to
     * 300 000 ms for the overall wait and 5 000 ms between polls.
     */
    private static final long REBOOT_TIMEOUT = Long.getLong("DsiControlSupport.REBOOT_TIMEOUT", 5 * 60 * 1000);

    private static final long RETRY_PERIOD = Long.getLong("DsiControlSupport.RETRY_PERIOD", 5 * 1000);

    public void doReboot(Unit unit, Object oData)
            throws NmmOperationException {
        try {
            IPMIHelper.getProxy(unit).reboot();
        } catch (RemoteException ex) {
            int nError = IPMIHelper.lookupError(ex);
            switch (nError) {
            case 5:
                throw new NmmCommunicationException(ex);
            default:
                throw new NmmOperationException(ex);
            }
        }
    }

    public void doRebootAndWait(Unit unit, Object oData)
            throws NmmOperationException {
        doReboot(unit, oData);
        try {
            // The first poll waits two retry periods, 10 s by default, and the deadline is counted
            // only after this sleep, so the whole call can take REBOOT_TIMEOUT plus this delay.
            Thread.sleep(2 * RETRY_PERIOD);
        } catch (InterruptedException ex) {
            // ignore
        }

        long lTimeoutTime = System.currentTimeMillis() + REBOOT_TIMEOUT;
        // When the deadline passes without a successful getVersion, the loop ends and the method
        // returns normally, with no exception.
        while (System.currentTimeMillis() < lTimeoutTime) {
            try {
                IPMIHelper.getProxy(unit).getVersion(new UnsignedShort(0));
                break;
            } catch (RemoteException ex) {
                try {
                    Thread.sleep(RETRY_PERIOD);
                } catch (InterruptedException inner) {
                    // ignore
                }
            }
        }
    }

	@Override
	public PowerResult performOperation(Unit unit, String unitOid,
			String szOperationId, Object oData) throws Exception {
		return null;
	}


}
