/*
 * Builds a list of connection type codes from the TypeMapping entries of classification 1, leaving
 * out a fixed set of codes. A single instance, created when the class loads, registers itself as a
 * TypeMapping model listener. Every model event clears the stored list, and
 * getTargetRelatedConnectionTypes returns the stored list whenever it is set. Both methods
 * synchronize on that instance.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.TypeMapping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitConnectionTypeHelper  implements ModelListener {
	private static UnitConnectionTypeHelper m_instance = new UnitConnectionTypeHelper();
	/**
	 * Guarded by m_instance. While it is null, each getter call builds a new list.
	 */
	private static List m_TargetConnectionTypesList = null;

	private UnitConnectionTypeHelper() {
		TypeMapping.addModelListener(this);
	}

	/**
	 * returns a list of the target related connection types
	 *
	 * @return List
	 * @throws SQLException
	 */
	public static List getTargetRelatedConnectionTypes()
			throws SQLException {
		synchronized (m_instance) {
			if (m_TargetConnectionTypesList != null) {
				return m_TargetConnectionTypesList;
			}

			List targetConnectionTypesList = new ArrayList();

			// Each such call queries TypeMapping again and returns a fresh list of boxed internal
			// values.
			List connTypeList = TypeMapping.findAllByClassification(1);

			for (Iterator listIter = connTypeList.iterator(); listIter.hasNext();) {
				TypeMapping typeMapping = (TypeMapping) listIter.next();

				int nType = typeMapping.getInternalValue();

				// Skip connection types that are not target related
				if ((nType == 4)
						|| (nType == 6)
						|| (nType == 7)
						|| (nType == 8)
						|| (nType == 9)
						|| (nType == 10)
						|| (nType == 11)
						|| (nType == 13)
						|| (nType == 14)
						|| (nType == 15)
						|| (nType == 16)
						|| (nType == 20)
						|| (nType == 21)
						|| (nType == 22)
						|| (nType == 23))
					continue;
				else {
					targetConnectionTypesList.add(new Integer(nType));
				}
			}
			return targetConnectionTypesList;
		}
	}

	@Override
	public void modelEvent(Class clazz, long lOid, String szEvent) {
		synchronized (m_instance) {
			m_TargetConnectionTypesList = null;
		}
	}
}
