/*
 * Serves the presentation side of an NMM add-on by building rights-filtered navigation trees and
 * by creating or reusing deck executors. init stores the Nmm as an NmmAddOn. Both public methods
 * check that it is ready: getNavTree returns an empty list when it is not, and getDeckExecutor
 * throws. getNavTree picks element metadata by unit type, or by the target-side connection type
 * when a path is given, then turns the matching navigations into NavigationInfo trees.
 * getDeckExecutor builds a key from the units, the deck and the path, and keeps executors of
 * stateful controllers in the thread's session context under "decks", so later card requests can
 * reuse them.
 */
package com.valtarex.dsview.server.nmms.presentation;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.DeckExecutor;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface;
import com.valtarex.dsview.server.util.SessionContextFactory;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DecksMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.NavigationNodeMetaData;
import com.valtarex.dsview.server.util.nmm.pres.info.NavigationInfo;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings("unchecked")
public class AddOnPresentationSupport implements PresentationFeatureInterface
{
	/**
	 * Static, so every instance shares it; it is used only when getDeckExecutor converts a
	 * connection path.
	 */
	@Inject
	protected static TransactionManager transaction;

	private static final String TRACE_CONTEXT = "AddOnPresentationSupport";
	/**
	 * Null until init runs, so both public methods need init to have been called first because
	 * they dereference it.
	 */
	private NmmAddOn m_nao;

	public AddOnPresentationSupport()
	{
	}

	public void init(Nmm nmm,
	                 Element interfaceElement)
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");
		// The cast throws ClassCastException if the given Nmm is not an NmmAddOn; interfaceElement
		// is not used.
		m_nao = (NmmAddOn)nmm;
	}

	public static PresentationFeatureInterface createFeature(Nmm nmm)
	{
		AddOnPresentationSupport aops = new AddOnPresentationSupport();
		// Passing null for the element works because init ignores that argument.
		aops.init(nmm, null);
		return aops;
	}

	/**
	 *  Gets the navigation tree for a unit or, when a path is given, for its target side connection.
	 *
	 * @param szKey navigation key
	 * @param target target unit
	 * @param controller controller unit
	 * @param path connection path, may be null
	 */
	public List getNavTree(String szKey,
	                       Unit target,
	                       Unit controller,
	                       ConnectionPath path)
			throws NmmOperationException
	{
		// When the add-on is not ready, an empty tree is returned instead of an error, unlike
		// getDeckExecutor.
		if (! m_nao.isNmmReady())
		{
			return Collections.EMPTY_LIST;
		}
		
		NmmAddOn nao = m_nao;

		ElementData eData = null;
		try
		{
			if (path == null)
			{
				// Without a path, target must be non-null and its type must parse as an integer,
				// or a NullPointerException or NumberFormatException escapes. The element map is
				// keyed by the mapping's external value.
				TypeMapping unitTypeMapping = TypeMapping.findTypebyInternalValue(TypeMapping.UNIT_TYPE,Integer.parseInt(target.getType()));
				if (unitTypeMapping != null)
				{
					Elements nefi = (Elements)nao.getXmlDataObject("elements");
					Map map = nefi.getElementTypes("avctUnit");
					if (map != null)
					{
						eData = (ElementData)map.get(unitTypeMapping.getExternalValue());
					}
				}
			}
			else
			{
				// With a path, the unit type is not consulted; only the type of the target-side
				// segment picks the element data.
				TypeMapping ucTypeMapping = TypeMapping.findTypebyInternalValue(TypeMapping.CONNECTION_TYPE,path.getTargetSideSegment().getType());
				if (ucTypeMapping != null)
				{
					Elements nefi = (Elements)nao.getXmlDataObject("elements");
					Map map = nefi.getElementTypes("avctConnection");
					if (map != null)
					{
						eData = (ElementData)map.get(ucTypeMapping.getExternalValue());
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			// Only SQLException from the type-mapping lookups is wrapped; other runtime errors
			// propagate unchanged.
			throw new NmmOperationException(sqle);
		}

		if (eData == null)
		{
			return Collections.EMPTY_LIST;
		}

		Navigation nav = (Navigation)nao.getXmlDataObject("navigations");
		// Each entry of the returned collection is itself a collection of nodes and becomes one
		// separate list in the result.
		Collection navs = nav.getNavigation(eData.getNavigationSet(),szKey);
		if (navs == null)
		{
			return Collections.EMPTY_LIST;
		}

		List ret = new ArrayList();

		for (Iterator iter = navs.iterator();iter.hasNext();)
		{
			// Rights rules are evaluated against the user bound to the current thread, not against
			// the controller unit.
			ret.add(buildNavigationList((Collection)iter.next(),target,User.getThreadUser(),nao));
		}

		return ret;
	}

	/**
	 * Recursively converts navigation nodes to NavigationInfo. A node is dropped, together with
	 * its whole subtree, only when its deck has a rights rule that fails for the user and target.
	 * Nodes with no deck or no rule are kept. getChildren must not return null, because size() and
	 * iterator() are called on it.
	 */
	private List buildNavigationList(Collection navData,Unit target,User user,NmmAddOn nao)
	{
		List ret = new ArrayList(navData.size());

		for (Iterator iter = navData.iterator();iter.hasNext();)
		{
			NavigationNodeMetaData node = (NavigationNodeMetaData)iter.next();
			DeckMetaData dmd = node.getDeckMetaData();
			if (dmd != null)
			{
				String szRule = dmd.getRightsRule();
				if (szRule != null)
				{
					if (!(new NmmRightsRule(nao,szRule).test(user,target)))
					{
						continue;
					}
				}
			}

			String szDeckId = node.getDeckId();
			String szLabel = node.getLabel();
			boolean bResource = node.isLabelIsAResource();

			List children = buildNavigationList(node.getChildren(),target,user,nao);

			ret.add(new NavigationInfo(szLabel,bResource,szDeckId,children));
		}

		return ret;
	}

	/**
	 * Returns the deck executor for the given deck, reusing a stored one from the session when possible.
	 *
	 * @param target target unit
	 * @param controller controller unit
	 * @param path connection path, may be null
	 * @param szDeckId deck id
	 * @throws NmmOperationException
	 * @return the deck executor
	 */
	public DeckExecutor getDeckExecutor(Unit target,
	                                    Unit controller,
	                                    ConnectionPath path,
	                                    List resources,
	                                    String szDeckId,
	                                    String szCardId,
	                                    String szControlId,
	                                    Map auxData,
	                                    boolean bIsInitialRequest)
			throws NmmOperationException
	{
		if (! m_nao.isNmmReady())
		{
			throw new NmmOperationException("NMM is not available");
		}
		
		// Builds the session key from oids, using -1 for a missing unit. For example, target oid
		// 12, no controller and deck "d1" give "12_-1_d1", and a path with connection oids 5 and 7
		// extends it to "12_-1_d1_5_7".
		String szKey = (target == null ? -1l : target.getOid())+ "_"+
		               (controller == null ? -1l : controller.getOid())+ "_"+
		               szDeckId;

		if (path != null)
		{
			for (Iterator iter = path.iterator();iter.hasNext();)
			{
				UnitConnection uc = (UnitConnection)iter.next();
				szKey += "_"+uc.getOid();
			}
		}

		DeckExecutor ret = null;

		Map sessionContext = SessionContextFactory.getThreadSessionContext();

		// A stored executor is looked up only when a card id is given; a reused one is then
		// re-initialized with the new control id and aux data. Without a card id a fresh executor
		// is always built, and if stateful it replaces any stored one under the same key.
		if (szCardId != null)
		{
			Map map = (Map)sessionContext.get("decks");
			if (map != null)
			{
				ret = (DeckExecutor)map.get(szKey);
			}
		}

		if (ret == null)
		{
			NmmAddOn nao = m_nao;
			DecksMetaData decks = (DecksMetaData)nao.getXmlDataObject("decks");

			DeckMetaData deck = decks.getChild(szDeckId);
			if (deck == null)
			{
				throw new NmmOperationException("No Deck Found With Id: "+szDeckId);
			}

			String szController = deck.getController();

			DeckController dc;
			// The add-on's class loader is made the context loader while the controller class is
			// loaded and instantiated. The finally block restores the previous loader even when
			// creation fails. The class needs an accessible no-argument constructor.
			ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
			try
			{
				Thread.currentThread().setContextClassLoader(nao.getClassLoader());
				dc = (DeckController)Class.forName(szController,true,nao.getClassLoader()).newInstance();
			}
			catch (InstantiationException ex)
			{
				throw new NmmOperationException("Could Not Create Deck Controller for Deck: "+szDeckId,ex);
			}
			catch (ClassNotFoundException ex)
			{
				throw new NmmOperationException("Could Not Create Deck Controller for Deck: "+szDeckId,ex);
			}
			catch (IllegalAccessException ex)
			{
				throw new NmmOperationException("Could Not Create Deck Controller for Deck: "+szDeckId,ex);
			}
			finally
			{
				Thread.currentThread().setContextClassLoader(oldClassLoader);
			}

			Map targetEntityMap;
			Map controllerEntityMap;

			// special handling of target path:
			// when not context, just get unit info.
			// otherwise, we must look up the path and grab the unit info
			// from the leaf node defined by the context
			if (path == null)
			{
				// A missing unit yields an empty entity map rather than null.
				if (target == null)
				{
					targetEntityMap = Collections.EMPTY_MAP;
				}
				else
				{
					targetEntityMap = (new NmmUnitInfo(m_nao,target)).getData();
				}

				if (controller == null)
				{
					controllerEntityMap = Collections.EMPTY_MAP;
				}
				else
				{
					controllerEntityMap = (new NmmUnitInfo(m_nao,controller)).getData();
				}
			}
			else
			{
				Map endUnit = null;
				try
				{
					// Any exception from the path conversion, not just SQL errors, is wrapped with
					// the deck id.
					endUnit = NmmConnectionPathHelper.convertConnectionPath(transaction,nao,path);
				}
				catch (Exception sqle)
				{
					throw new NmmOperationException("Exception Constructing TransactionManager Path: "+szDeckId,sqle);
				}
				// With a path, unit data comes from the converted path map, looked up by oid,
				// rather than from NmmUnitInfo.
				targetEntityMap = target == null
						? Collections.EMPTY_MAP
						: NmmConnectionPathHelper.findUnit(
						endUnit,new Long(target.getOid()));

				controllerEntityMap = controller == null
				                      ? Collections.EMPTY_MAP
				                      : NmmConnectionPathHelper.findUnit(
						endUnit,new Long(controller.getOid()));
			}

			// a little conversion here
			List res = Collections.EMPTY_LIST;
			// Each resource entry must be a String array, and only its first element is kept. The
			// result is unmodifiable, and it is empty when resources is null.
			if (resources != null)
			{
				res = new ArrayList();
				for (Iterator iter = resources.iterator();iter.hasNext();)
				{
					String[] singleRes = (String[])iter.next();
					res.add(singleRes[0]);
				}

				res = Collections.unmodifiableList(res);
			}

			ret = new DeckExecutorImpl(
					targetEntityMap,
					controllerEntityMap,
					res,
					nao,
					deck,
					dc,
					szCardId,
					szControlId,
					auxData,
					bIsInitialRequest);

			if (ret != null)
			{
				// Only executors of stateful controllers are stored for reuse; a stateless
				// controller gets a new executor on every request.
				if (!dc.isStateless())
				{
					Map map = (Map)sessionContext.get("decks");
					if (map == null)
					{
						map = new HashMap();
						sessionContext.put("decks",map);
					}
					map.put(szKey,ret);
				}
			}
		}
		else
		{
			((DeckExecutorImpl)ret).initialize(szControlId,auxData);
		}

		if (ret != null)
		{
			return ret;
		}

		throw new NmmOperationException("No Deck Executor Could Be Created with Deck Id: "+szDeckId);
	}
}
