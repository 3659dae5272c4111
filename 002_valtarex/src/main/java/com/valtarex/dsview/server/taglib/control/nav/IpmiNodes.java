package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * This class is a NavNodeGenerator that will take a unit as a target and return one IPMI node for each
 * IPMI connection of that unit. The child pages of each IPMI node are copied from the configured tree,
 * with $CID$ in their urls replaced by the connection id.
 */
public class IpmiNodes implements NavNodeGenerator
{
	/**
	 * This context string is the one the log entries below are tagged with.
	 */
	private static final String TRACE_CONTEXT = "UnitGroupNodes";

	private NavNodeTree m_nnTree;

	public void init(Element eNodes)
	{
		// The configured tree serves as a template that is copied once for each connection.
		m_nnTree = new NavNodeTree(eNodes);
	}

	/**
	 * The target must be a Unit; any other non-null bean fails the cast. A database error returns
	 * the nodes built before it failed.
	 */
	public List generate(DbBean dbbeanTarget, Collection resources)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		List navNodeList = new ArrayList();
		Unit unit;
		UnitConnection ucIpmi;

		try
		{
			unit = (Unit) dbbeanTarget;

			// connection type 5 is IPMI
			List listUCIpmi = UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?",
													 new Object[] { new Long(unit.getOid()), new Integer(5) });

			// Connection ids key the nodes, so each connection gets its own "ipmi<oid>" node.
			for (int nConnIdx = 0; nConnIdx < listUCIpmi.size(); nConnIdx++)
			{
				ucIpmi = (UnitConnection) listUCIpmi.get(nConnIdx);
				// there is always a set of IPMI pages, if there are multiple connections, append the index to the label
				String szLabel = rb.getString("nav.units.units.device.ipmi");

				if (listUCIpmi.size() > 1)
				{
					// The labels are numbered from 1, for example "IPMI 1" and "IPMI 2", but only
					// when there is more than one connection.
					szLabel = szLabel + " " + (nConnIdx + 1);
				}

				// create new node and append list
				NavNode navNodeIpmi = new NavNode("ipmi" + ucIpmi.getOid(), szLabel, null, dbbeanTarget, resources);
				navNodeList.add(navNodeIpmi);

				// add the ipmi child pages to the ipmi tree structure
				NavNode nodeThis = m_nnTree.getUserView("", dbbeanTarget, resources);

				// The template's children are copied instead of shared, so each connection's pages
				// can carry their own url.
				List nodeChildren = nodeThis.getChildren();
				Iterator iter = nodeChildren.iterator();

				while (iter.hasNext())
				{
					NavNode nnChild = (NavNode) iter.next();
					// A child label comes from the bundle key suffixed with the child's name, so
					// each template child name needs a matching bundle entry.
					String szChildLabel = rb.getString("nav.units.units.device.ipmi." + nnChild.getName());

					// Each $CID$ token is replaced by the connection oid; for example with oid 42
					// "ipmi.do?cid=$CID$" becomes "ipmi.do?cid=42". A child without a url fails
					// here.
					NavNode nnChildCopy = new NavNode(nnChild.getName(), szChildLabel, nnChild.getUrl().replaceAll("\\$CID\\$", ""
							+ ucIpmi.getOid()), dbbeanTarget, resources);
					navNodeIpmi.addChild(nnChildCopy);
				}
			}
		}
		catch (SQLException ex)
		{
			Trace.logError(TRACE_CONTEXT, "Error reading unit groups " + ex.getMessage(), ex);
		}

		return navNodeList;
	}
}
