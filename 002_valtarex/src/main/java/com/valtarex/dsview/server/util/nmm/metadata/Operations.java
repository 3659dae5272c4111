/*
 * Parses an operations element into a map of OperationMetaData keyed by operation id, rejecting
 * any child element other than operation and any repeated id. The constructor logs parse failures
 * raised as ExceptionRequestFailed and rewraps them as ExceptionConstructorFailed, while failures
 * from OperationMetaData itself pass through unchanged. Lookups go by id or by type, and reference
 * resolution hands every parsed operation to the shared helper.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Operations implements MetaDataReferenceResolver {
	private static final String TRACE_CONTEXT = "Operations";
	private Map m_mapOperations = new HashMap();

	/**
	 * The NMM id is checked before parsing because each OperationMetaData uses it to build its
	 * resource-bundle keys.
	 */
	public Operations(Element elem, String szNmmId) throws ExceptionConstructorFailed {
		if (szNmmId == null || szNmmId.length() == 0) {
			String szMsg = XmlSyntaxHelper.getMissingDataMsg(elem, "nmmId");
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}

		try {
			parseOperations(elem, szNmmId);
		} catch (ExceptionRequestFailed erf) {
			String szMsg = XmlSyntaxHelper.getParseErrorMsg("operations");
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, erf);
			throw new ExceptionConstructorFailed(szMsg, erf);
		}
	}

	private void parseOperations(Element elem, String szNmmId) throws ExceptionRequestFailed, ExceptionConstructorFailed {
		String szTagName = elem.getTagName();

		if (!szTagName.equals("operations")) {
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg("operations", szTagName);

			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed(szMsg);
		}

		NodeList nodeList = elem.getChildNodes();
		// Text and comment nodes are skipped; only element children are checked against the
		// operation tag.
		for (int nIdx = 0; nIdx < nodeList.getLength(); nIdx++) {
			Node node = nodeList.item(nIdx);

			if (node instanceof Element) {
				Element childElement = (Element) node;
				szTagName = childElement.getTagName();

				if (!szTagName.equals("operation")) {
					String szMsg = XmlSyntaxHelper.getInvalidTagMsg("operation", szTagName);
					DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
					throw new ExceptionRequestFailed(szMsg);
				}

				OperationMetaData aOper = new OperationMetaData(childElement, szNmmId);
				if (aOper != null) {
					// An operation with no operationId has the id null, which HashMap accepts as a
					// key, so a second operation without an id is reported as a duplicate.
					String szOid = aOper.getId();
					if (!m_mapOperations.containsKey(szOid)) {
						m_mapOperations.put(szOid, aOper);
					} else {
						String szMsg = XmlSyntaxHelper.getUniqueValueMsg(childElement, "operationId", szOid);
						DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
						throw new ExceptionRequestFailed(szMsg);
					}
				}
			}
		}
	}

	public OperationMetaData getOperationData(String operationId) {
		return (OperationMetaData) m_mapOperations.get(operationId);
	}

	public Iterator OperationIdIterator() {
		return m_mapOperations.keySet().iterator();
	}

	/**
	 * Returns the first operation whose type matches. With several matches, the choice follows
	 * HashMap iteration order, not document order. A null szType matches nothing.
	 */
	public OperationMetaData getOperationDatabyType(String szType) {
		for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
			OperationMetaData aOper = (OperationMetaData) iter.next();
			if (aOper.getType() != null && aOper.getType().equals(szType)) {
				return aOper;
			}
		}
		return null;
	}

	/**
	 * Returns an unmodifiable collection of the operation children.
	 * @return unmodifiable collection of the operation children.
	 */
	public Collection getChildren() {
		// The view reflects the live map values, so callers see later changes but cannot add or
		// remove entries through it.
		return Collections.unmodifiableCollection(m_mapOperations.values());
	}

	@Override
	public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed {
		MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildren());
	}
}
