/*
 * Turns the element, tool and operation metadata that an NMM publishes through its AddOn feature
 * into type-mapping rows and NMM type-owner links, all written through the TransactionManager the
 * caller passes in. createFeature gathers the Elements, Tools and Operations objects once, and
 * only when the NMM offers both the NmmIdentity and AddOn features. registerTypes then works
 * through consolidation, units, connections, events, file types, tools, operations and customized
 * columns in that order, and stops at the first NmmOperationException. getTypes turns a numeric
 * classification code into the classification string used to key the Elements data. The register
 * methods use it, and so do callers of getTypes, getElement and getOverrideTypes. Scope 0 entries
 * are logged as system scope and are either skipped or looked up, never created.
 */
package com.valtarex.dsview.server.nmms.nmmelement;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmConsolidationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.ElementRelationship;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.OperationMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class AddOnNmmElementSupport implements NmmElementFeatureInterface {
	/**
	 * None of the methods here read this static field; each one works on the TransactionManager
	 * passed to it.
	 */
	@Inject
	protected static TransactionManager transaction;
	private static final String TRACE_CONTEXT = "AddOnNmmElementSupport";
	/**
	 * These four fields are set only by the private constructor that createFeature uses. An
	 * instance made with the public constructor has all of them null.
	 */
	private Nmm m_nmm;
	private Elements m_elements;
	private Tools m_tools;
	private Operations m_operations;

	/**
	 * init only logs, so this constructor gives an instance with no metadata loaded.
	 */
	public AddOnNmmElementSupport() {
	}

	/**
	 * createFeature checks elements for null before calling this; tools and operations may still
	 * arrive as returned by the AddOn feature.
	 */
	private AddOnNmmElementSupport(Nmm nmm, Elements elements, Tools tools, Operations operations) {
                this.m_nmm = nmm;
		this.m_elements = elements;
		this.m_tools = tools;
		this.m_operations = operations;
	}

	/**
	 * No state is set here; everything comes from createFeature.
	 */
	@Override
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
		Trace.logInfo(TRACE_CONTEXT, "init()");
	}

	/*
	 * Factory method for Element feature. We only create the feature if the NMM
	 * supports the NMM identity and Add-On features.
	 */
	public static NmmElementFeatureInterface createFeature(Nmm nmm) {
		Trace.logInfo(TRACE_CONTEXT, "NmmElementFeatureInterface createFeature in");
		// A missing prerequisite feature yields null rather than an exception, so callers must
		// treat null as "feature not supported".
		NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
				.getFeatureInterface("NmmIdentity");
		if (nifi == null) {
			Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. NMM Identity Feature Interface not available.");
			return null;
		}
		AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm
				.getFeatureInterface("AddOn");
		if (aofi == null) {
			Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. Add-On Feature Interface not available.");
			return null;
		}
		Elements elements = null;
		Tools tools = null;
                Operations operations = null;
		// All three metadata sets are fetched in one try block, so a failure in any one of them
		// abandons the whole feature.
		try {
			// get the elements data
			elements = aofi.getElementsData();
			tools = aofi.getToolData();
			operations = aofi.getOperationsData();
		} catch (NmmOperationException noe) {
			Trace.logError(TRACE_CONTEXT, "Unable to create feature. Unable to get elements/viewers data", noe);
			return null;
		}
		// Only elements is required; tools or operations that come back null still produce an
		// instance.
		if (elements == null) {
			Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. No Elements data available.");
			return null;
		}
		return new AddOnNmmElementSupport(nmm, elements, tools, operations);
	}

	/**
	 * Consolidation runs first, so the type-owner rows of the NMMs being merged are already
	 * re-pointed at this definition before new owners are added. Any NmmOperationException from a
	 * step skips every later step.
	 */
	@Override
	public void registerTypes(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		registerConsolidation(tzm, nmmDefinition);
		registerUnits(tzm, nmmDefinition);
		registerConnections(tzm, nmmDefinition);
		registerEvents(tzm, nmmDefinition);
		registerFileTypes(tzm, nmmDefinition);
		registerTools(tzm, nmmDefinition);
		registerOperations(tzm, nmmDefinition);
		registerCustomizedColumns(tzm, nmmDefinition);
	}

	/**
	 * Each tool id maps to one ToolData. Tools that are not system scope are loaded under
	 * classification code 9 with depend value -1L and their classification as the extra parameter,
	 * and each resulting mapping gets an owner link.
	 */
	private void registerTools(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		Iterator iter = m_tools.toolIdIterator();
		while (iter.hasNext()) {
			ToolData vdata = m_tools.getToolData((String) iter.next());
			String szExternal = vdata.getType();
			String szSubClass = vdata.getClassification();
			final int nScope = vdata.getScope();

			// Scope 0 tools are logged and skipped, so no mapping and no owner row is made for
			// them.
			if (nScope == 0) {
				Trace.logInfo(TRACE_CONTEXT, "Viewer with System Scope " + szExternal);
				continue;
			}
			try {
				Trace.logInfo(TRACE_CONTEXT, "Registering viewer type[" + szExternal + "]" + " scope[" + nScope + "]");
				TypeMapping typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
						nmmDefinition.getDomainName(), 9, szExternal,
						nScope, -1L, szSubClass);
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (java.sql.SQLException sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load viewer types", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
	}

	/**
	 * Works like registerTools but uses classification code 8 and neither a depend value nor an
	 * extra parameter.
	 */
	private void registerOperations(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		Iterator iter = m_operations.OperationIdIterator();
		while (iter.hasNext()) {
			OperationMetaData operation = m_operations.getOperationData((String) iter.next());
			String szExternal = operation.getType();
			final int nScope = operation.getScope();
			if (nScope == 0) {
				Trace.logInfo(TRACE_CONTEXT, "Operation with System Scope " + szExternal);
				continue;
			}
			try {
				Trace.logInfo(TRACE_CONTEXT, "Registering Operation type[" + szExternal + "]" + " scope[" + nScope + "]");
				TypeMapping typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
						nmmDefinition.getDomainName(), 8, szExternal,
						nScope);
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (java.sql.SQLException sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load viewer types", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
	}
	/**
	 * A system-scope connection must already have a CONNECTION_TYPE mapping, and one is looked up
	 * rather than created. For any other scope, the code first tries to move an existing mapping
	 * between scopes, and falls back to loading a new definition when that returns null or was not
	 * requested.
	 */
	private void registerConnections(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		List typeList = this.getTypes(1);
		Iterator iter = typeList.iterator();
		while (iter.hasNext()) {
			ElementData elementData = (ElementData) iter.next();
			final String szExternal = elementData.getType();
			final int nScope = elementData.getScope();
			try {
				TypeMapping typeMapping = null;
				if (elementData.getScope() == 0) {
					Trace.logInfo(TRACE_CONTEXT, "Connection with System Scope " + elementData.getType());
					typeMapping = TypeMapping.findTypebyExternalValue(tzm,
							TypeMapping.CONNECTION_TYPE, elementData.getType(),
							elementData.getScope());
					// This NmmOperationException is not caught by the SQLException handler below,
					// so it leaves the method as thrown.
					if (typeMapping == null) {
						Trace.logError(TRACE_CONTEXT, "Problem getting mapping for " + elementData.getType());
						throw new NmmOperationException("Problem getting mapping");
					}
				} else {
					Trace.logInfo(TRACE_CONTEXT, "Registering connection type[" + elementData.getType() + "]"
							+ " scope[" + elementData.getScope() + "]");
					if (elementData.isScopeModificationRequired()) {
						// The element's declared scope goes in as nModifiedScope and
						// getModifiedScope() as nOriginalScope. Existing records stored under the
						// getModifiedScope() scope are therefore moved to the declared scope.
						typeMapping = this.modifyUnitConnectionTypeMappingScope(tzm, szExternal, nScope,
								elementData.getModifiedScope(), nmmDefinition);
					}
					if (typeMapping == null) {
						typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
								nmmDefinition.getDomainName(),
								1, elementData.getType(),
								elementData.getScope());
						// A freshly loaded mapping is also given the scope-modification marker
						// when modification was requested, so param1 carries it whichever path
						// produced the mapping.
						if (elementData.isScopeModificationRequired() && typeMapping != null) {
							String szParam1 = this.appendParam1(typeMapping.getParam1());
							typeMapping.setParam1(szParam1);
							typeMapping.save(tzm);
						}
					}
				}
				// typeMapping can still be null if loadNmmTypeDefinition returned null;
				// registerTypeOwner does nothing in that case.
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (java.sql.SQLException sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load connection types", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
	}

	/**
	 * Looks up connection mappings (code 1) for the type at both scopes. With no old mapping, the
	 * new one is returned as is, possibly null. With both, every UnitConnection is moved to the
	 * new mapping's internal value and the old mapping is deleted. With only the old one, its
	 * scope is changed in place. For example, old at scope 2 and nothing at scope 3: the old row
	 * becomes scope 3, gets the marker in param1, and is saved.
	 */
	private TypeMapping modifyUnitConnectionTypeMappingScope(TransactionManager tzm, String szType,
			int nModifiedScope, int nOriginalScope, NmmDefinition nmmDefinition)
			throws java.sql.SQLException, NmmOperationException {
		TypeMapping modifiedType = null;
		TypeMapping newType = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(),
				nmmDefinition.getDomainName(), 1, szType,
				nModifiedScope);
		TypeMapping oldType = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(),
				nmmDefinition.getDomainName(), 1, szType,
				nOriginalScope);
		if (oldType == null) {
			return newType;
		}
		if (newType != null) {
			String szWhere = "m_nType = ?";
			// The old mapping's internal value binds to the single ? in the where clause.
			Object[] obj = { oldType.getInternalValue() };
			List ucList = com.valtarex.dsview.server.model.UnitConnection.findAll(tzm, szWhere, obj);
			Iterator<UnitConnection> iter = ucList.iterator();
			while (iter.hasNext()) {
				UnitConnection uc = iter.next();
				uc.setType(newType.getInternalValue());
				uc.save(tzm);
			}
			// delete old type mapping
			oldType.delete(tzm);
			modifiedType = newType;
		} else {
			oldType.setScope(nModifiedScope);
			modifiedType = oldType;
		}
		if (modifiedType != null) {
			String szParam1 = this.appendParam1(modifiedType.getParam1());
			modifiedType.setParam1(szParam1);
			modifiedType.save(tzm);
		}
		return modifiedType;
	}

	/**
	 * The same three-way logic as the connection version, but for unit mappings (code 0) and Unit
	 * rows matched on m_szType and updated through setUnitType.
	 */
	private TypeMapping modifyUnitTypeMappingScope(TransactionManager tzm, String szType, int nModifiedScope,
			int nOriginalScope, NmmDefinition nmmDefinition)
			throws java.sql.SQLException, NmmOperationException {
		TypeMapping modifiedType = null;
		TypeMapping newType = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(),
				nmmDefinition.getDomainName(), 0, szType, nModifiedScope);
		TypeMapping oldType = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(),
				nmmDefinition.getDomainName(), 0, szType, nOriginalScope);
		if (oldType == null) {
			return newType;
		}
		if (newType != null) {
			String szWhere = "m_szType = ?";
			Object[] obj = { oldType.getInternalValue() };
			List uList = com.valtarex.dsview.server.model.Unit.findAll(tzm, szWhere, obj);
			Iterator<Unit> iter = uList.iterator();
			while (iter.hasNext()) {
				Unit unit = iter.next();
				unit.setUnitType(newType.getInternalValue());
				unit.save(tzm);
			}
			// delete old type mapping
			oldType.delete(tzm);
			modifiedType = newType;
		} else {
			oldType.setScope(nModifiedScope);
			modifiedType = oldType;
		}
		if (modifiedType != null) {
			String szParam1 = this.appendParam1(modifiedType.getParam1());
			modifiedType.setParam1(szParam1);
			modifiedType.save(tzm);
		}
		return modifiedType;
	}

	/**
	 * Adds the marker once. For example, null becomes "avctModifyScope", "abc" becomes
	 * "abc;avctModifyScope", and a value already containing the marker anywhere as a substring is
	 * returned unchanged, so repeated registrations do not stack it.
	 */
	private String appendParam1(String szOriginalParam1) throws NmmOperationException {
		String szParam1 = szOriginalParam1;
		if (szOriginalParam1 == null) {
			szParam1 = "avctModifyScope";
		} else if (szOriginalParam1.indexOf("avctModifyScope") == -1) {
			szParam1 = szOriginalParam1 + ";" + "avctModifyScope";
		}
		return szParam1;
	}

	/**
	 * Every non-system file type needs a "category" entry that resolves to a FILE_CATEGORY mapping
	 * at scope 0. That category's oid becomes the depend value, and an empty family is stored as
	 * null.
	 */
	private void registerFileTypes(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		List typeList = this.getTypes(6);
		Iterator iter = typeList.iterator();
		while (iter.hasNext()) {
			ElementData elementData = (ElementData) iter.next();
			final String szExternal = elementData.getType();
			final int nScope = elementData.getScope();

			if (elementData.getScope() == 0) {
				Trace.logInfo(TRACE_CONTEXT, "File with System Scope " + elementData.getType());
				continue;
			}
			try {
				final String category = (String) elementData.getData("category");
				TypeMapping categoryType = TypeMapping.findTypebyExternalValue(tzm,
						TypeMapping.FILE_CATEGORY, category, 0);
				// This NmmOperationException is caught by neither handler below, so an unknown
				// category stops the registration.
				if (categoryType == null) {
					throw new NmmOperationException("The File Category can't be recognized.");
				}
				final long dependValue = categoryType.getOid();
				String family = elementData.getFamily();
				if (family.length() == 0)
					family = null;
				Trace.logInfo(TRACE_CONTEXT, "Registering file type[" + elementData.getType() + "]" + " scope["
						+ elementData.getScope() + "]");

				TypeMapping typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
						nmmDefinition.getDomainName(), 6, szExternal,
						nScope, dependValue, family);
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (NumberFormatException ne) {
				Trace.logError(TRACE_CONTEXT, "Unable to cast family value to integer", ne);
			} catch (java.sql.SQLException sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load connection types", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
	}

	/**
	 * Each call gets its own TypeOwner from GlobalInjectService, marks it as NMM-owned and adds
	 * it. A null mapping or definition is ignored rather than failing.
	 */
	private void registerTypeOwner(TransactionManager tzm, TypeMapping typeMapping, NmmDefinition nmmDefinition)
			throws java.sql.SQLException {
		if (typeMapping != null && nmmDefinition != null) {
			TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
			typeOwner.setOwnerType(TypeOwner.NMM_OWNER_TYPE);
			typeOwner.setType(typeMapping);
			typeOwner.setNmm(nmmDefinition);
			typeOwner.add(tzm);
		}
	}

	/**
	 * Runs two passes in a fixed order. Event categories (code 2) go first, then event ids (code
	 * 3), because each id looks up its parent category mapping in the database.
	 */
	private void registerEvents(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		List typeList = this.getTypes(2);
		Iterator iter = typeList.iterator();
		while (iter.hasNext()) {
			ElementData elementData = (ElementData) iter.next();
			final String szExternal = elementData.getType();
			final int nScope = elementData.getScope();

			if (elementData.getScope() == 0) {
				Trace.logInfo(TRACE_CONTEXT, "Event Category with System Scope " + elementData.getType());
				continue;
			}
			try {
				Trace.logInfo(TRACE_CONTEXT, "Registering event category [" + elementData.getType() + "]" + " scope["
						+ elementData.getScope() + "]");
				TypeMapping typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
						nmmDefinition.getDomainName(), 2,
						elementData.getType(), elementData.getScope());
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (java.sql.SQLException sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load event categories", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
		typeList = this.getTypes(3);
		iter = typeList.iterator();
		while (iter.hasNext()) {
			ElementData elementData = (ElementData) iter.next();
			final String szExternal = elementData.getType();
			final int nScope = elementData.getScope();

			if (elementData.getScope() == 0) {
				Trace.logInfo(TRACE_CONTEXT, "Event Id with System Scope " + elementData.getType());
				continue;
			}
			// The first relationship with classification 0 is taken as the parent. If there is
			// none, the exception below is thrown outside any try and stops the whole
			// registerTypes run.
			List relationships = elementData.getRelationships();
			ElementRelationship er = null;
			if (relationships != null) {
				Iterator relationIter = relationships.iterator();
				while (relationIter.hasNext()) {
					ElementRelationship relationship = (ElementRelationship) relationIter.next();
					if (relationship.getClassification() == 0) {
						er = relationship;
						break;
					}
				}
			}
			if (er == null) {
				Trace.logError(TRACE_CONTEXT, "Unable to find parent of event id");
				throw new NmmOperationException("Unable to find event id parent");
			}
			try {
				// The parent is found by the relationship's type and scope, so it must either have
				// come from the first pass or already exist for this NMM and domain.
				TypeMapping parentMapping = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(),
						nmmDefinition.getDomainName(), 2,
						er.getType(), er.getScope());
				if (parentMapping == null) {
					Trace.logError(TRACE_CONTEXT, "Unable to find parent category in db");
					throw new NmmOperationException("Unable to find parent category in db");
				}
				Trace.logInfo(TRACE_CONTEXT, "Registering event id [" + elementData.getType() + "]" + " scope["
						+ elementData.getScope() + "]");
				// The severity int is stored as text in the extra parameter slot, for example 3
				// becomes "3", and the parent category's oid is the depend value.
				String severity = new Integer(elementData.getSeverity()).toString();
				TypeMapping typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
						nmmDefinition.getDomainName(), 3,
						elementData.getType(), elementData.getScope(), parentMapping.getOid(), severity);
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (java.sql.SQLException sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load event ids", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
	}

	/**
	 * Any failure here, including the NmmOperationException thrown inside, is caught by the outer
	 * block, logged and rethrown as an NmmOperationException. Unit registration problems therefore
	 * stop registerTypes.
	 */
	private void registerUnits(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		try {
			List typeList = this.getTypes(0);
			Iterator iter = typeList.iterator();
			while (iter.hasNext()) {
				ElementData elementData = (ElementData) iter.next();
				final String szExternal = elementData.getType();
				final int nScope = elementData.getScope();

				// This handler catches Exception, including the NmmOperationException thrown just
				// below for a missing system mapping. That exception is wrapped here and wrapped
				// again by the outer handler, and it is logged both through Trace and through
				// java.util.logging.
				try {
					TypeMapping typeMapping = null;
					if (elementData.getScope() == 0) {
						Trace.logInfo(TRACE_CONTEXT, "Unit with System Scope " + elementData.getType());
						typeMapping = TypeMapping.findTypebyExternalValue(tzm,
								TypeMapping.UNIT_TYPE, elementData.getType(),
								elementData.getScope());
						if (typeMapping == null) {
							Trace.logError(TRACE_CONTEXT, "Problem getting mapping for " + elementData.getType());
							throw new NmmOperationException("Problem getting mapping");
						}
					} else {
						Trace.logInfo(TRACE_CONTEXT, "Registering unit type[" + elementData.getType() + "]"
								+ " scope[" + elementData.getScope() + "]");
						// The argument order here matches registerConnections. Unlike connections,
						// a newly loaded unit mapping is not given the param1 marker.
						if (elementData.isScopeModificationRequired()) {
							typeMapping = this.modifyUnitTypeMappingScope(tzm, szExternal, nScope,
									elementData.getModifiedScope(), nmmDefinition);
						}
						if (typeMapping == null) {
							typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
									nmmDefinition.getDomainName(), 0,
									elementData.getType(), elementData.getScope());
						}
					}
					registerTypeOwner(tzm, typeMapping, nmmDefinition);
				} catch (Exception sqlException) {
					Trace.logError(TRACE_CONTEXT, "Unable to load unit types", sqlException);
					throw new NmmOperationException(sqlException);
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(AddOnNmmElementSupport.class.getName()).log(Level.SEVERE, null, ex);
			throw new NmmOperationException(ex);
		}
	}
	
	/**
	 * Has no scope 0 check, so every customized-column entry, system scope included, is loaded
	 * under code 11 and given an owner link.
	 */
	private void registerCustomizedColumns(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		List typeList = this.getTypes(11);
		Iterator iter = typeList.iterator();
		while (iter.hasNext()) {
			ElementData elementData = (ElementData) iter.next();
					
			Trace.logInfo(TRACE_CONTEXT, "Registering unit type[" + elementData.getType() + "]"
						+ " scope[" + elementData.getScope() + "]");
			
			try {
				TypeMapping typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(),
							nmmDefinition.getDomainName(), 11,
							elementData.getType(), elementData.getScope());
				registerTypeOwner(tzm, typeMapping, nmmDefinition);
			} catch (Exception sqlException) {
				Trace.logError(TRACE_CONTEXT, "Unable to load unit types", sqlException);
				throw new NmmOperationException(sqlException);
			}
		}
	}

	
	/**
	 * Accepts only codes 0, 1, 2, 3, 6 and 11; any other code, such as the 8 and 9 used for
	 * operations and tools, throws. For example, getTypes(2) returns the values stored under
	 * "avctEventCategory" in the map's iteration order.
	 */
	@Override
	public List getTypes(int nClassification) throws NmmOperationException {
		String szClassification = null;
		switch (nClassification) {
		case 1:
			szClassification = "avctConnection";
			break;
		case 0:
			szClassification = "avctUnit";
			break;
		case 6:
			szClassification = "avctFile";
			break;
		case 2:
			szClassification = "avctEventCategory";
			break;
		case 3:
			szClassification = "avctEventId";
			break;
		case 11:
			szClassification = "avctUnitCustomizedColumn";
			break;
		default:
			Trace.logError(TRACE_CONTEXT, "Unsupported classification type " + nClassification);
			throw new NmmOperationException("Unsupported classification type " + nClassification);
		}
		Map elements = m_elements.getElementTypes(szClassification);
		if (elements == null) {
			// A classification with no map gives the shared immutable Collections.EMPTY_LIST, so
			// callers must not add to the result.
			return Collections.EMPTY_LIST;
		}
		List elementList = new ArrayList<ElementData>();
		Iterator iter = elements.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry mapEntry = (java.util.Map.Entry) iter.next();
			elementList.add(mapEntry.getValue());
		}
		return elementList;
	}

	/**
	 * Takes the classification string directly instead of a numeric code. It returns null both
	 * when the classification is absent and when the type is not in it.
	 */
	@Override
	public ElementData getElement(String szClassification, String szElementType) throws NmmOperationException {
		Map elements = m_elements.getElementTypes(szClassification);
		if (elements == null) {
			return null;
		}
		return (ElementData)elements.get(szElementType);
	}

	/**
	 * Collects the internal mapping values of system-scope (scope 0) elements whose override
	 * reason is anything other than "avctExtend". The lookup runs without a TransactionManager,
	 * and a missing mapping throws instead of being skipped.
	 */
	@Override
	public List getOverrideTypes(int nClassification) throws NmmOperationException {
		List lTypes = this.getTypes(nClassification);
		List lOverrideTypes = new ArrayList();
		Iterator iter = lTypes.iterator();
		while (iter.hasNext()) {
			ElementData elementData = (ElementData) iter.next();
			if (elementData.getScope() != 0) {
				continue;
			}
				String szOverrideReason = elementData.getOverrideReason();
				if (szOverrideReason != null && szOverrideReason.length() > 0
						&& "avctExtend".equals(szOverrideReason)) {
					continue;
				}
				int nInternalType = 0;
				try {
					TypeMapping typeMapping = TypeMapping.findTypebyExternalValue(nClassification,
							elementData.getType(), elementData.getScope());
					if (typeMapping == null) {
						Trace.logError(TRACE_CONTEXT, "Problem getting mapping for " + elementData.getType());
						throw new NmmOperationException("Problem getting mapping");
					}
					nInternalType = typeMapping.getInternalValue();
				} catch (java.sql.SQLException sqlException) {
					Trace.logError(TRACE_CONTEXT, "Problem getting mapping", sqlException);
					throw new NmmOperationException("Problem getting mapping", sqlException);
				}
				lOverrideTypes.add(new Integer(nInternalType));
		}
		return lOverrideTypes;
	}

	/**
	 * For each unique id from the NmmConsolidation feature, the old definition's type owners and
	 * property rows are moved onto this definition, its server mappings are deleted, and then the
	 * definition itself is deleted. With no consolidation feature, an empty list, or no definition
	 * found for an id, nothing changes for that id.
	 */
	private void registerConsolidation(TransactionManager tzm, NmmDefinition nmmDefinition) throws NmmOperationException {
		List lConsolidation = new ArrayList();
		NmmConsolidationFeatureInterface ncfi = (NmmConsolidationFeatureInterface) this.m_nmm.getFeatureInterface("NmmConsolidation");
		if (ncfi != null) {
			lConsolidation = ncfi.getNmmsToConsolidate();
		}
		if (!lConsolidation.isEmpty()) {
			Iterator iter = lConsolidation.iterator();			
				while (iter.hasNext()) {
					String szUniqueId = (String)iter.next();
					// The unique id is split into NMM id and domain name, which together locate
					// the old definition.
					String szNmm = NmmHelper.getIdFromUniqueNmmId(szUniqueId);
					String szDomainName = NmmHelper.getDomainFromUniqueNmmId(szUniqueId);
					try {						
						NmmDefinition nmmDefinitionOld = NmmDefinition.findByNmmAndDomainName(tzm, szNmm, szDomainName);
						if (nmmDefinitionOld != null) {
							List lTypeOwnerRecords = TypeOwner.findAllByNmmId(tzm, nmmDefinitionOld.getOid());
							Iterator itr = lTypeOwnerRecords.iterator();
							while (itr.hasNext()) {
								TypeOwner typeOwnerRecord = (TypeOwner) itr.next();								 
								typeOwnerRecord.setNmmId(nmmDefinition.getOid());
								typeOwnerRecord.save(tzm);
							}
							NmmDSViewServerMapping.deleteAllByNmm(tzm, nmmDefinitionOld);// delete all before consolidation complete
							List lPropertyTableRecords = PropertyTable.findAllByOwnerId(tzm, nmmDefinitionOld.getOid());
							Iterator itr1 = lPropertyTableRecords.iterator();
							while (itr1.hasNext()) {
								PropertyTable propertyTableRecord = (PropertyTable) itr1.next();	
								// The comparison must run before setOwnerId changes the owner.
								// With owner 42 and target 42, both become the new oid; with owner
								// 42 and target 7, only the owner changes.
								if(propertyTableRecord.getTargetId() == propertyTableRecord.getOwnerId()){
									propertyTableRecord.setTargetId(nmmDefinition.getOid());
								}								 
								propertyTableRecord.setOwnerId(nmmDefinition.getOid());
								propertyTableRecord.save(tzm);
							}
							// The old definition is deleted last, after its owner and property
							// rows have been moved off it.
							nmmDefinitionOld.delete(tzm);
						}
						
					} catch (java.sql.SQLException sqlException) {
						Trace.logError(TRACE_CONTEXT, "Unable override consolidation types", sqlException);
						throw new NmmOperationException(sqlException);
					}
				}
		}
	}
}
