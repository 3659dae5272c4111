/*
 * Discovers a KVM/net Plus appliance's ports by reading the port count from the last word of its
 * model string, and checks that count against what the NMM expects. Both methods apply the same
 * rules: the model must start with "KVM/net Plus", the last space-separated token must parse as an
 * integer, and a value above 100 is divided by 100.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

public class CycladesKvmPlusDiscoverSupport extends AbstractCycladesDiscoverSupport {

    public CycladesKvmPlusDiscoverSupport() {
    }

    /**
     * Adds one DiscoveredConnection per port to the given appliance and returns that same object
     * rather than a copy.
     */
    public DiscoveredUnit discoverConnections(DiscoveredUnit appliance) throws NmmOperationException {

        String szModel = appliance.getProperty(CYCLADES_MODEL_KEY);

        if (!szModel.startsWith("KVM/net Plus")) {
            throw new NmmOperationException("Unit is NOT an KVM/net Plus: " + szModel);
        }

        int nPorts;
        try {
            int nIdx = szModel.lastIndexOf(' ');
            // Integer division: a trailing "3200" gives 32 ports, "8" stays 8 and "100" stays 100,
            // since the test is strictly greater than 100.
            nPorts = Integer.parseInt(szModel.substring(nIdx + 1));
            if (nPorts > 100) {
                nPorts = nPorts / 100;
            }
        }
        catch (NumberFormatException nfe) {
            throw new NmmOperationException("Could Not Determine Number of Ports for this ACS: " + szModel);
        }

        for (int nIdx = 0; nIdx < nPorts; nIdx++) {
            // Targets get default names built from the appliance name plus a one-based suffix,
            // such as "Rack P1" for port index 0, and are flagged as default so they can be told
            // apart from names a user set.
            DiscoveredUnit target = new DiscoveredUnit(appliance.getName() + " P" + (nIdx + 1), 2);
            target.setIsDefaultName(true);
            // The zero-based index is the port number, while the two string arguments carry the
            // one-based label.
            DiscoveredConnection dc = new DiscoveredConnection(appliance, nIdx, "" + (nIdx + 1), target, 1, "", "" + (nIdx + 1), 1, null);
            appliance.addConnection(dc);
        }

        return appliance;
    }

    /**
     * Throws when the model is not a KVM/net Plus, when its port count cannot be parsed, or when
     * the parsed count differs from nExpectedPorts; it returns normally only when all three checks
     * pass.
     */
    public void checkModel(String szModel, int nExpectedPorts) throws NmmOperationException {
        if (!szModel.startsWith("KVM/net Plus")) {
            throw new NmmOperationException("Unit is NOT an ACS: " + szModel);
        }

        int nPorts;
        try {
            int nIdx = szModel.lastIndexOf(' ');
            nPorts = Integer.parseInt(szModel.substring(nIdx + 1));
            if (nPorts > 100) {
                nPorts = nPorts / 100;
            }
        }
        catch (NumberFormatException nfe) {
            throw new NmmOperationException("Could Not Determine Number of Ports for this KVM: " + szModel);
        }

        if (nPorts != nExpectedPorts) {
            throw new NmmOperationException("Wrong Port Count: " + szModel + " NMM is expects " + nExpectedPorts + " ports.");
        }
    }
}
