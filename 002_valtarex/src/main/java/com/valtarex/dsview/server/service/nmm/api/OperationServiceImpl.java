/*
 * Lists and runs operations on a unit for an NMM. Both methods first require an exact operation
 * classification in the operation map and a unit classification in the entity map. They then load
 * the Unit from the database through NmmUnitInfo and hand it to a UnitOperation bound to the
 * client session id from OperationInfo. A wrong classification throws code 1005. A unit not found
 * or a missing session id gives an empty result instead of an error.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationService;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.operations.OperationInfo;
import com.valtarex.dsview.server.util.operations.unit.UnitOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationServiceImpl implements OperationService
{
    /**
     * Source of the Nmm; it is read again at each use and is the only state the service holds.
     */
    private NmmApi m_nmmApi;
    private static final String TRACE_CONTEXT =
            OperationServiceImpl.class.getSimpleName();

    /**
     * Constructor
     *
     * @param nmmApi instance of the NMM Api
     */
    public OperationServiceImpl(NmmApi nmmApi)
    {
        m_nmmApi = nmmApi;
    }

    /**
     * Returns an empty ArrayList, not null, when the unit is not in the database or the session id
     * is null or empty.
     */
    public List getOperationList(Map entityMap, Map operationMap)
            throws DSViewException
    {
        String szMethodContext = TRACE_CONTEXT + ".getOperationList";
        DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Started");

        List listOperationData = new ArrayList();

        Nmm nmm = m_nmmApi.getNmm();

        // OperationInfo is built before the disabled check, so its constructor runs even for a
        // disabled NMM; the session id is taken from it later.
        OperationInfo opInfo = new OperationInfo(nmm, operationMap);

        NmmHelper.checkNmmDisabled(nmm);

        String szOperationClassification =
                (String) operationMap
                    .get("AvctOperationClassification");
        // The comparison is null-safe and exact, so a missing key or a different case both lead to
        // the "Unsupported Classification" branch.
        if (szOperationClassification != null &&
                szOperationClassification
                    .equals("avctOperationGetList"))
        {
            if (MapHelper.isUnitClassification(entityMap))
            {
                // A null from getUnitFromDbase means no stored unit matches the entity map; the
                // method then logs "Completed" and returns the empty list.
                NmmUnitInfo unitInfo = new NmmUnitInfo(null, entityMap);
                Unit unit = unitInfo.getUnitFromDbase();
                if (unit != null)
                {
                    String szClientSessionId =
                            opInfo.getClientSessionId();
                    if (szClientSessionId != null &&
                            szClientSessionId.length() > 0)
                    {
                        UnitOperation uo =
                                new UnitOperation(nmm, unit,
                                        szClientSessionId);
                        listOperationData = uo.getOperationData();
                    }
                }

                DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext,
                        "Completed");
            }
            else
            {
                String szMsg =
                        "Expected classification must be avctUnit";
                DebugHelper.showNmmErrorMsg(m_nmmApi.getNmm(),
                        szMethodContext, szMsg);
                throw new DSViewException("Unsupported Classification",
                        1005);
            }
        }
        else
        {
            String szMsg =
                    "Expected classification must be avctOperationGetList";
            DebugHelper.showNmmErrorMsg(m_nmmApi.getNmm(), szMethodContext,
                    szMsg);
            throw new DSViewException("Unsupported Classification",
                    1005);
        }

        return listOperationData;

    }

    /**
     * Uses the same checks as getOperationList but expects "avctOperationExecute" and returns the
     * UnitOperation's result map for the given OperationInfo.
     */
    public Map executeOperation(Map entityMap, Map operationMap)
            throws DSViewException
    {
        String szMethodContext = TRACE_CONTEXT + ".executeOperation";
        DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Started");

        Nmm nmm = m_nmmApi.getNmm();

        OperationInfo opInfo = new OperationInfo(nmm, operationMap);

        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        String szOperationClassification =
                (String) operationMap
                    .get("AvctOperationClassification");
        if (szOperationClassification != null &&
                szOperationClassification
                    .equals("avctOperationExecute"))
        {
            if (MapHelper.isUnitClassification(entityMap))
            {
                NmmUnitInfo unitInfo = new NmmUnitInfo(null, entityMap);
                Unit unit = unitInfo.getUnitFromDbase();
                if (unit != null)
                {
                    String szClientSessionId =
                            opInfo.getClientSessionId();

                    if (szClientSessionId != null &&
                            szClientSessionId.length() > 0)
                    {
                        UnitOperation uo =
                                new UnitOperation(nmm, unit,
                                        szClientSessionId);
                        // Returns at once, so "Completed" below is logged only on the path where
                        // no operation ran.
                        Map mapResults = uo.execute(opInfo);
                        return mapResults;
                    }
                }

                DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext,
                        "Completed");
            }
            else
            {
                String szMsg =
                        "Expected classification must be avctUnit";
                DebugHelper.showNmmErrorMsg(m_nmmApi.getNmm(),
                        szMethodContext, szMsg);
                throw new DSViewException("Unsupported Classification",
                        1005);
            }

        }
        else
        {
            String szMsg =
                    "Expected classification must be avctOperationExecute";
            DebugHelper.showNmmErrorMsg(m_nmmApi.getNmm(), szMethodContext,
                    szMsg);
            throw new DSViewException("Unsupported Classification",
                    1005);
        }
        // Reached when the unit was not found or no client session id was given; the caller
        // receives an empty HashMap rather than an exception.
        Map mapResults = new HashMap();
        return mapResults;

    }
}
