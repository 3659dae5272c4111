package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DbBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * The JPQL read shared by the Certificate and IntAuthenticationEntry beans: a where clause over
 * the entity's fields, with '?' placeholders bound by position, as the other model beans do it.
 */
final class ModelBeanQuery {
    // 0 means true and -1 means false, as in the other model beans.
    private static final byte BYTE_TRUE = (byte) 0;
    private static final byte BYTE_FALSE = (byte) -1;

    private ModelBeanQuery() {
    }

    // Runs "FROM szEntity WHERE szWhere" read-only; a null value turns its "= ?" into "is null".
    // The results leave the thread's persistence context: a read-only bean left there would be the
    // one a later save finds, and the save's changes to it would never be written.
    static List run(TransactionManager tzm, String szEntity, String szWhere, Object oVars) {
        EntityManager em = tzm.getEntityManager();
        Query query;
        if (szWhere == null || szWhere.trim().length() == 0) {
            query = em.createQuery("FROM " + szEntity);
        } else {
            Map tp = convert(szWhere, oVars);
            if (tp != null) {
                szWhere = tp.get(0) + "";
                oVars = tp.get(1);
            }
            query = em.createQuery("FROM " + szEntity + " WHERE " + szWhere);
        }
        bindVars(query, oVars);
        query.setHint("org.hibernate.readOnly", true);
        List result = query.getResultList();
        for (Object bean : result) {
            em.detach(bean);
        }
        return result;
    }

    private static void bindVars(Query qy, Object oVars) {
        if (oVars == null) {
            return;
        }
        Object[] aoVars = (oVars instanceof Object[]) ? (Object[]) oVars : new Object[] { oVars };
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            if (object == null) {
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
            } else if (object instanceof Long || object instanceof Integer || object instanceof Float
                    || object instanceof Double || object instanceof Byte || object instanceof Short
                    || object instanceof BigDecimal || object instanceof byte[]) {
                qy.setParameter(nIdx + 1, object);
            } else if (object instanceof Boolean) {
                qy.setParameter(nIdx + 1, (((Boolean) object).booleanValue()) ? BYTE_TRUE : BYTE_FALSE);
            } else if (object instanceof Date) {
                qy.setParameter(nIdx + 1, ((Date) object).getTime());
            } else if (object instanceof DbBean) {
                qy.setParameter(nIdx + 1, ((DbBean) object).getOid());
            } else {
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    // Numbers the '?' placeholders and turns "= ?" with a null value into "is null";
    // key 0 holds the new where clause, key 1 the remaining non-null values.
    private static Map convert(String sWhere, Object oVars) {
        if (oVars == null) {
            return null;
        }
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars = (oVars instanceof Object[]) ? (Object[]) oVars : new Object[] { oVars };
        String[] aszPieces = sWhere.split("/");
        List lsVars = new ArrayList();
        String where = "  ";
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            if (aoVars[nIdx] == null) {
                where += aszPieces[nIdx].replace("= ?", " is null ");
            } else {
                lsVars.add(aoVars[nIdx]);
                where += aszPieces[nIdx] + lsVars.size() + " ";
            }
        }
        if (aszPieces.length != aoVars.length) {
            where += aszPieces[aoVars.length];
        }
        Map returnObj = new HashMap();
        returnObj.put(0, where);
        returnObj.put(1, lsVars.toArray());
        return returnObj;
    }
}
