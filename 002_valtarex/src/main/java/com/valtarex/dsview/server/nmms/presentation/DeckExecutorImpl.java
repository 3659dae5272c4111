/*
 * Runs one operation of a deck controller against form data described by deck, card and form
 * metadata. The constructor gathers every property of every card's form into one shared value
 * store keyed by property name, hands the controller a ControllerDataImpl, picks the starting card
 * and resets per-operation state. execute then calls the controller's named handlers or its
 * generic execute, followed by populateCard. The deck and card views (LimitedDataMap) and the
 * FormDataImpl accessors all read and write that same store, each limited to its own key set.
 * Errors, redirection, sent data and aux data live on the executor, the controller reaches them
 * through ControllerDataImpl, and initialize clears errors and redirection between operations.
 */
package com.valtarex.dsview.server.nmms.presentation;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.dsview.external.nmmapi.redirection.Redirection;
import com.valtarex.dsview.server.service.nmm.DeckExecutor;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.metadata.DeckCardMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckCardTransition;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckTransitionDestination;
import com.valtarex.dsview.server.util.nmm.metadata.FormMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormPrompt;
import com.valtarex.dsview.server.util.nmm.metadata.FormTable;
import com.valtarex.dsview.server.util.nmm.metadata.FormsMetaData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorException;
import org.apache.commons.validator.ValidatorResources;

public class DeckExecutorImpl implements DeckExecutor {

	// different table types
	private final static String TYPE_SIMPLE = "simple";

	private final static String TYPE_SIMPLE_LIST = "simplelist";

	private final static String TYPE_MULTI_LIST = "multilist";

	private final static String TYPE_TABLE = "table";
	
	/**
	 * Control id of the current operation, replaced by each initialize; null or empty means no
	 * control was used.
	 */
	private String m_szControlId = null;

	private DeckMetaData m_deck;

	/**
	 * Current card, which setCardId and performDefaultCardTransition can change while an operation
	 * runs.
	 */
	private DeckCardMetaData m_card = null;

	/**
	 * Cleared by each initialize; removeError never leaves an empty list behind.
	 */
	private final Map m_errors = new HashMap();

	private NmmAddOn m_nmm;

	private DeckController m_controller;

	private final Map m_targetEntityMap;
	private final Map m_controllerEntityMap;
	private final List m_targetResourceList;
	private Redirection m_redirection;

	/**
	 * View over every property of every card in the deck.
	 */
	private final Map m_deckData;

	/**
	 * Read-only snapshot, replaced by each initialize.
	 */
	private Map m_auxData = Collections.EMPTY_MAP;

	private Map m_dataMap = Collections.EMPTY_MAP;

	/**
	 * View limited to the current card's form properties, rebuilt whenever setCard matches a card.
	 */
	private Map m_cardData;

	/**
	 * Single store of all values, one entry per property name; m_baseDataTypesMap gives the shape
	 * of each value.
	 */
	private final Map m_baseDataMap;

	/**
	 * Holds one of the four TYPE_ constants for each property.
	 */
	private final Map m_baseDataTypesMap;
	
	/**
	 * Classification string for prompt properties only.
	 */
	private final Map m_basePromptClassMap;

	/**
	 * Checked by execute before it calls the controller's initialize.
	 */
	private boolean m_bInitialized = false;
	
	/**
	 * Passed in by the creator and reported unchanged by both isInitialRequest methods.
	 */
	private boolean m_bIsInitialRequest = false;

	/**
	 * Builds the value store from every card of the deck, not only the starting one, so the deck
	 * view covers all properties. It then selects szCardId, or the default card when szCardId is
	 * null, and throws NmmOperationException if no card matches.
	 */
	DeckExecutorImpl(Map targetEntityMap, Map controllerEntityMap, List targetResourceList, NmmAddOn nmm,
			DeckMetaData deck, DeckController dc, String szCardId, String szControlId, Map auxData,
			boolean bIsInitialRequest) throws NmmOperationException {
		m_targetEntityMap = targetEntityMap;
		m_controllerEntityMap = controllerEntityMap;
		m_targetResourceList = targetResourceList;
		m_controller = dc;
		// Installed before m_card and the data maps exist. The controller must not call back into
		// it during setControllerData, or getCardId and getCardForm would fail. DeckController takes
		// its data only from the loader of the NMM API, which a web container's request thread
		// need not have as its context loader: the host hands it over under that loader.
		ClassLoader requestContext = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(DeckController.class.getClassLoader());
			m_controller.setControllerData(new ControllerDataImpl());
		} finally {
			Thread.currentThread().setContextClassLoader(requestContext);
		}
		m_nmm = nmm;
		m_deck = deck;
		
		m_bIsInitialRequest = bIsInitialRequest;

		FormsMetaData forms = (FormsMetaData) nmm.getXmlDataObject("forms");
		
		m_baseDataMap = new HashMap();
		m_baseDataTypesMap = new HashMap();
		m_basePromptClassMap = new HashMap();
		// build a a map which contains all possible deck data
		Iterator iter = deck.getChildren().iterator();
		while (iter.hasNext()) {
			DeckCardMetaData card = (DeckCardMetaData) iter.next();
			FormMetaData form = forms.getChild(card.getFormId());
			if (form == null) {
				// this MUST be bad config file
				continue;
			}
			Iterator iter2 = form.getPropertyNames().iterator();
			while (iter2.hasNext()) {
				String szProperty = (String) iter2.next();
				Object obj = form.getDescendant(szProperty);
				// If two forms share a property name, the later card's put replaces the entry, so
				// each name has one slot and one type.
				if (obj instanceof FormTable) {
					// this is a table, place a Map and List into the base data map
					// with the tables property name as a key
					m_baseDataMap.put(((FormTable) obj).getProperty(),
							new Object[] { new HashMap(), new ArrayList() });
					m_baseDataTypesMap.put(((FormTable) obj).getProperty(), TYPE_TABLE);
				} else if (obj instanceof FormPrompt) {
					FormPrompt fp = ((FormPrompt) obj);
					String szClassification = fp.getClassification();
					if (szClassification.equals("multilist") || szClassification.equals("membership")
							|| szClassification.equals("orderedmembership")) {
						// this is a multilist prompt, place a Map and List into
						// the base data
						// map with this prompt's property name as a key
						m_baseDataMap.put(fp.getProperty(), new Object[] { new HashMap(), new ArrayList() });
						m_baseDataTypesMap.put(fp.getProperty(), TYPE_MULTI_LIST);
					} else if (szClassification.equals("list") || szClassification.equals("combo")) {
						// this is a simple list prompt, place a Map and String
						// into the base data map
						// with this prompt's property name as a key
						m_baseDataMap.put(fp.getProperty(), new Object[] { new HashMap(), "" });
						m_baseDataTypesMap.put(fp.getProperty(), TYPE_SIMPLE_LIST);
					} else {
						// this is a simple prompt, place a String into the base
						// data map with this
						// prompt's property name as a key
						m_baseDataMap.put(fp.getProperty(), null);
						m_baseDataTypesMap.put(fp.getProperty(), TYPE_SIMPLE);
					}
					// Only prompts get a classification; tables have none, and
					// getPromptClassification rejects them for that reason.
					m_basePromptClassMap.put(fp.getProperty(), szClassification);
				}
			}
		}

		m_deckData = new LimitedDataMap(m_baseDataMap.keySet());
		setCard(szCardId);
		
		if (m_card == null) {
			throw new NmmOperationException("No Card Found for Id: " + szCardId + " in Deck: " + m_deck.getDeckId());
		}
		initialize(szControlId, auxData);
	}

	/**
	 * Picks the card whose id equals szCardId or, when szCardId is null, the first card marked
	 * default; with cards edit and view(default), null selects view. When nothing matches, m_card
	 * and m_cardData keep their old values, so callers detect failure by nulling m_card first. A
	 * match rebuilds m_cardData from that card's form property names, and the set is empty when
	 * the form is missing.
	 */
	private void setCard(String szCardId) {
		Iterator iter = m_deck.getChildren().iterator();
		while (iter.hasNext()) {
			DeckCardMetaData card = (DeckCardMetaData) iter.next();
			if (szCardId == null || !card.getCardId().equals(szCardId)) {
				if (szCardId != null || !card.isDefault()) {
					continue;
				}
			}
			m_card = card;
			Set formKeys = new HashSet();
			FormsMetaData forms = (FormsMetaData) m_nmm.getXmlDataObject("forms");
			FormMetaData form = forms.getChild(card.getFormId());
			if (form != null) {
				formKeys.addAll(form.getPropertyNames());
			}
			m_cardData = new LimitedDataMap(formKeys);
			break;
		}
	}

	/**
	 * Resets per-operation state. The aux data is copied into a read-only snapshot, so later
	 * changes to the caller's map are not seen, and null gives an empty map. The card and all
	 * stored values are kept.
	 */
	void initialize(String szControlId, Map auxData) {
		// initialize the object, this should be called every time a new
		// operation is done on the Executor
		
		// clear the previous error information and redirection if any
		m_errors.clear();
		m_redirection = null;
		
		// assign the new control id
		m_szControlId = szControlId;
		
		if (auxData == null) {
			m_auxData = Collections.EMPTY_MAP;
		} else {
			m_auxData = Collections.unmodifiableMap(new HashMap(auxData));
		}
	}

	public Redirection getRedirection() {
		return m_redirection;
	}

	public DeckMetaData getDeckMetaData() {
		return m_deck;
	}

	public DeckCardMetaData getCardMetaData() {
		return m_card;
	}

	public Map getDeckData() {
		return m_deckData;
	}

	public Map getCardData() {
		return m_cardData;
	}

	/**
	 * Returns the map the controller last passed to sendData, or an empty map if it never did;
	 * initialize does not reset it.
	 */
	public Map getData() {
		return m_dataMap;
	}
	
	public boolean isInitialRequest() {
		return m_bIsInitialRequest;
	}

	/**
	 * Wraps only the outer map, so errors added later show through this view.
	 */
	public Map getErrors() {
		// get the map of errors, this is a map where the key is the property
		// name and the object
		// is a List of message keys
		return Collections.unmodifiableMap(m_errors);
	}

	public DeckController getDeckController() {
		return m_controller;
	}

	/**
	 * Runs one operation on the controller: its initialize while m_bInitialized is false, then the
	 * handlers chosen from the card and control ids, then populateCard. Each step runs under the
	 * NMM add-on's class loader, and the caller's context loader is restored afterwards even on
	 * failure.
	 */
	public void execute() {

		if (!m_bInitialized) {
			ClassLoader currentContext = Thread.currentThread()
					.getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(m_nmm.getClassLoader());
				m_controller.initialize();
			} finally {
				Thread.currentThread().setContextClassLoader(currentContext);
			}
		}
		
		String szCard = m_card.getCardId();
		// capitalize the first letter
		szCard = Character.toUpperCase(szCard.charAt(0)) + szCard.substring(1);
		
		String szControlId = m_szControlId;
		String[] methods = null;

		// Candidate handlers are tried from most to least specific. With control "save" on card
		// "edit", the names are executeSaveOnEdit, executeSave and executeOnEdit. Every one that
		// exists is invoked, not just the first, in that order, until one throws.
		if(szControlId == null || szControlId.length() <= 0) {
			// no control id specified try only the card instead
			methods = new String[1];
			methods[0] = "executeOn" + szCard;
		} else {
			// capitalize the first letter
			szControlId = Character.toUpperCase(szControlId.charAt(0)) + szControlId.substring(1);
			
			methods = new String[3];
			methods[0] = "execute" + szControlId + "On" + szCard;
			methods[1] = "execute" + szControlId;
			methods[2] = "executeOn" + szCard;
		}

		Class clazz = m_controller.getClass();
		
		boolean bExecuted = false;

		for (int nIdx = 0; nIdx < methods.length; nIdx++) {
			try {
				// getMethod finds only public methods with no parameters, inherited ones included.
				// A missing name raises NoSuchMethodException, which is ignored so the next
				// candidate is tried, and static methods are skipped.
				Method method = clazz.getMethod(methods[nIdx]);
				if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
					continue;
				}
				// Set before invoking, so the fallback execute() below is skipped once a handler is
				// found. A handler that throws passes its failure on to the caller.
				bExecuted = true;

				ClassLoader currentContext = Thread.currentThread()
						.getContextClassLoader();
				try {
					Thread.currentThread().setContextClassLoader(m_nmm.getClassLoader());
					method.invoke(m_controller);
				} finally {
					Thread.currentThread().setContextClassLoader(currentContext);
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (InvocationTargetException ex) {
				// The handler's failure reaches the caller as one from execute() or populateCard()
				// does, and populateCard does not run.
				if (ex.getCause() instanceof RuntimeException) {
					throw (RuntimeException) ex.getCause();
				}
				throw new RuntimeException(ex.getCause());
			} catch (SecurityException ex) {
			} catch (NoSuchMethodException ex) {
			}
		}

		ClassLoader currentContext = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(m_nmm.getClassLoader());
			// The generic execute() runs only when no named handler was found. populateCard runs
			// afterwards.
			if (!bExecuted) {
				m_controller.execute();
			}
			m_controller.populateCard();
		} finally {
			Thread.currentThread().setContextClassLoader(currentContext);
		}
	}

	/**
	 * The controller's window onto this executor. Every call reads or writes the enclosing
	 * executor's current fields, so after setCardId or performDefaultCardTransition the card
	 * getters report the new card.
	 */
	class ControllerDataImpl implements ControllerData {

		public Map getAuxDataMap() {
			return m_auxData;
		}

		/**
		 * The map is kept by reference and returned by getData.
		 */
		public void sendData(Map dataMap) {
			m_dataMap = dataMap;
		}

		public void redirect(Redirection redirection) {
			m_redirection = redirection;
		}

		/**
		 * Counts messages, not properties: two messages on name and one on date give 3.
		 */
		public int getErrorCount() {
			int nCnt = 0;
			Iterator iter = m_errors.values().iterator();
			while (iter.hasNext()) {
				List list = (List) iter.next();
				nCnt += list.size();
			}
			return nCnt;
		}

		/**
		 * Returns a copy, so the caller's list does not change when errors are added or removed
		 * later.
		 */
		public List getErrors(String szProperty) {
			List list = (List) m_errors.get(szProperty);
			if (list == null) {
				return Collections.EMPTY_LIST;
			}
			return Collections.unmodifiableList(new ArrayList(list));
		}

		/**
		 * A message already recorded for the property is not added a second time.
		 */
		public void addError(String szProperty, String szMessage) {
			List list = (List) m_errors.get(szProperty);
			if (list == null) {
				list = new ArrayList();
				m_errors.put(szProperty, list);
			}
			if (!list.contains(szMessage)) {
				list.add(szMessage);
			}
		}

		/**
		 * Removing the last message removes the property's key, so the executor's error map no
		 * longer lists it.
		 */
		public void removeError(String szProperty, String szMessage) {
			List list = (List) m_errors.get(szProperty);
			if (list != null) {
				list.remove(szMessage);
				if (list.size() == 0) {
					m_errors.remove(szProperty);
				}
			}
		}

		/**
		 * Builds a new FormDataImpl on each call, over the deck's full property set.
		 */
		public FormData getDeckForm() {
			return new FormDataImpl(getDeckData().keySet());
		}

		/**
		 * Built over the card key set current at the call; a FormData obtained before a card
		 * change keeps the old card's properties.
		 */
		public FormData getCardForm() {
			return new FormDataImpl(getCardData().keySet());
		}

		public Map getTargetEntityMap() {
			return m_targetEntityMap;
		}

		public Map getControllerEntityMap() {
			return m_controllerEntityMap;
		}

		public List getTargetResourceList() {
			return m_targetResourceList;
		}

		public String getDeckId() {
			return m_deck.getDeckId();
		}

		public String getDeckLabel() {
			return m_deck.getLabel();
		}

		/**
		 * Changes the DeckMetaData object itself, not a copy held here.
		 */
		public void setDeckLabel(String szLabel) {
			m_deck.setLabel(szLabel);
		}

		public String getCardId() {
			return m_card.getCardId();
		}

		/**
		 * Clears m_card before setCard so that a failed lookup can be seen. On failure the
		 * previous card is selected again, which also rebuilds m_cardData, and
		 * IllegalArgumentException is thrown. A null id selects the default card.
		 */
		public void setCardId(String szCardId) {
			String szTmp = getCardId();
			m_card = null;
			setCard(szCardId);
			if (m_card == null) {
				setCard(szTmp);
				throw new IllegalArgumentException("Card Specified Does Not Exist! Card: " + szCardId);
			}
		}

		public String getFormId() {
			return m_card.getFormId();
		}

		public String getControlId() {
			return m_szControlId;
		}
		
		/**
		 * Runs the commons-validator form named by the current card's form id, registering this
		 * object and the controller under their interface class names so validation routines can
		 * fetch them. Does nothing when no validation resources are loaded, and a
		 * ValidatorException is printed rather than passed on.
		 */
		public void performDefaultCardValidation() {
			String szFormId = m_card.getFormId();
			ValidatorResources vr = (ValidatorResources)m_nmm.getXmlDataObject("validation");
			if(vr != null) {
				Validator validator = new Validator(vr, szFormId);
				validator.addResource(ControllerData.class.getName(), this);
				validator.addResource(DeckController.class.getName(), m_controller);
			
				try {
					validator.validate();
				} catch(ValidatorException ve) {
					ve.printStackTrace();
				}
			}
		}
		
		/**
		 * Looks up the transition for the current control id and moves to the first destination,
		 * in metadata order, whose condition is absent or evaluates true against the controller's
		 * properties; later destinations are not tried. With no control id, no matching transition
		 * or no passing destination, the card stays. If the chosen card id matches no card,
		 * setCard leaves the current card in place.
		 */
		public void performDefaultCardTransition() {
			if(m_szControlId != null) {
				DeckCardTransition dct = m_card.getChildTransition(m_szControlId);
				if(dct != null) {
					Iterator iter2 = dct.getChildren().iterator();
					while(iter2.hasNext()) {
						DeckTransitionDestination dest = (DeckTransitionDestination)iter2.next();
						String szCondition = dest.getCondition();
						if(szCondition == null || ELEvaluator.evaluateBoolean(szCondition, new CachingBeanWrapper(m_controller, DSViewI18n.getCollator()), false)) {
							// found a valid transition-destination
							setCard(dest.getCardId());
							return;
						}
					}
				}
			}
		}
		
		NmmAddOn getNmm() {
			return m_nmm;
		}

		public boolean isInitialRequest() {
			return m_bIsInitialRequest;
		}
	}

	/**
	 * Typed access to the shared value store for one key set. Each accessor checks the property
	 * against its key set, then reads m_baseDataTypesMap to learn the stored shape: simple holds
	 * the value itself, simplelist holds {options, value}, and multilist and table hold {options,
	 * List of values}.
	 */
	private class FormDataImpl implements FormData {

		private Set m_properties;

		private FormDataImpl(Set properties) {
			m_properties = properties;
		}

		public boolean isPropertyMultiValued(String szProperty) {
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			return szType.equals(TYPE_MULTI_LIST) || szType.equals(TYPE_TABLE);
		}

		public Set getPropertyNames() {
			return m_properties;
		}

		/**
		 * For multilist and table, the single value replaces the whole list with a fixed-size
		 * one-element list, so setting roles to admin leaves [admin].
		 */
		public void setPropertyValue(String szProperty, String value) {
			if (!m_properties.contains(szProperty)) {
				throw new IllegalArgumentException("No Such Property! " + szProperty);
			}
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			if (szType.equals(TYPE_SIMPLE)) {
				m_baseDataMap.put(szProperty, value);
			} else if (szType.equals(TYPE_SIMPLE_LIST)) {
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				obj[1] = value;
			} else { // multilist or table
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				obj[1] = Arrays.asList(new Object[] { value });
			}
		}

		/**
		 * On list-valued properties only the first value is returned, or null when the list is
		 * empty.
		 */
		public String getPropertyValue(String szProperty) {
			if (!m_properties.contains(szProperty)) {
				throw new IllegalArgumentException("No Such Property! " + szProperty);
			}
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			if (szType.equals(TYPE_SIMPLE)) {
				return (String) m_baseDataMap.get(szProperty);
			} else if (szType.equals(TYPE_SIMPLE_LIST)) {
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				return (String) obj[1];
			} else {
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				List list = (List) obj[1];
				if (list.size() == 0) {
					return null;
				}
				return (String) list.get(0);
			}
		}

		/**
		 * Simple and simplelist properties accept at most one value, and an empty list stores
		 * null. List-valued properties get a fixed-size copy, so later changes to the caller's
		 * list are not seen. Elements are copied into a String array, so each must be a String.
		 */
		public void setPropertyValues(String szProperty, List list) {
			if (!m_properties.contains(szProperty)) {
				throw new IllegalArgumentException("No Such Property! " + szProperty);
			}
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			if (szType.equals(TYPE_SIMPLE)) {
				if (list.size() > 1) {
					throw new IllegalArgumentException("Can only set one value for this property!");
				}
				if (list.size() == 0) {
					m_baseDataMap.put(szProperty, null);
				} else {
					m_baseDataMap.put(szProperty, (String) list.get(0));
				}
			} else if (szType.equals(TYPE_SIMPLE_LIST)) {
				if (list.size() > 1) {
					throw new IllegalArgumentException("Can only set one value for this property!");
				}

				if (list.size() == 0) {
					Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
					obj[1] = null;
				} else {
					Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
					obj[1] = list.get(0);
				}
			} else {
				String[] values = new String[list.size()];
				values = (String[]) list.toArray(values);
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				obj[1] = Arrays.asList(values);
			}
		}

		/**
		 * Single-valued properties come back as a list of zero or one element, so callers can
		 * treat all shapes alike, and a null value gives an empty list. A newly built list or
		 * combo prompt already holds a non-null value, so it returns one element before anything
		 * is set. For list-valued properties the result is a read-only view of the stored list.
		 */
		public List getPropertyValues(String szProperty) {
			if (!m_properties.contains(szProperty)) {
				throw new IllegalArgumentException("No Such Property! " + szProperty);
			}
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			if (szType.equals(TYPE_SIMPLE)) {
				Object val = m_baseDataMap.get(szProperty);
				if (val == null) {
					return Collections.EMPTY_LIST;
				} else {
					return Collections.unmodifiableList(Arrays.asList(val));
				}
			} else if (szType.equals(TYPE_SIMPLE_LIST)) {
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				Object val = obj[1];
				if (val == null) {
					return Collections.EMPTY_LIST;
				} else {
					return Collections.unmodifiableList(Arrays.asList(val));
				}
			} else {
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				return Collections.unmodifiableList((List) obj[1]);
			}
		}

		/**
		 * Returns the stored options map itself, so entries a controller puts into it stay in the
		 * store; simple properties have no options and give null.
		 */
		public Map getPropertyOptionsMap(String szProperty) {
			if (!m_properties.contains(szProperty)) {
				throw new IllegalArgumentException("No Such Property! " + szProperty);
			}
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			if (szType.equals(TYPE_SIMPLE)) {
				return null;
			} else {
				Object[] obj = (Object[]) m_baseDataMap.get(szProperty);
				return (Map) obj[0];
			}
		}

		/**
		 * Tables have no classification and are rejected; each prompt returns the classification
		 * string read from its form.
		 */
		public String getPromptClassification(String szProperty) {
			if (!m_properties.contains(szProperty)) {
				throw new IllegalArgumentException("No Such Property! " + szProperty);
			}
			String szType = (String) m_baseDataTypesMap.get(szProperty);
			if (!szType.equals(TYPE_SIMPLE) && !szType.equals(TYPE_SIMPLE_LIST) && !szType.equals(TYPE_MULTI_LIST)) {
				throw new IllegalArgumentException("The given property is not a prompt! " + szProperty);
			}
			String szClassification = (String) m_basePromptClassMap.get(szProperty);
			return szClassification;
		}

		/**
		 * Returns the writable map for the whole deck, not one limited to this key set.
		 */
		public Map getPromptClassificationsMap() {
			return m_basePromptClassMap;
		}

	}

	// this class checks against this decks orginal key set to ensure that no
	// additional 'properties'
	// get added to a given card or deck. It also takes a key set of a given
	// card and decides what properties
	// can be shown or set for this given card.
	private class LimitedDataMap implements Map {

		private Set m_keySet;

		private LimitedDataMap(Set keySet) {
			m_keySet = keySet;
		}

		/**
		 * Counts declared keys, including those whose value is null.
		 */
		public int size() {
			return m_keySet.size();
		}

		public boolean isEmpty() {
			return m_keySet.size() == 0;
		}

		public boolean containsKey(Object key) {
			return m_keySet.contains(key);
		}

		public boolean containsValue(Object value) {
			Iterator iter = values().iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj == null) {
					if (value == null)
						return true;
				} else if ((value != null) && value.equals(obj)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Values come from the shared base map, so the deck view and each card view see the same
		 * value for a property: a card write to name is read back through getDeckData. An
		 * undeclared key throws instead of returning null.
		 */
		public Object get(Object key) {
			if (m_keySet.contains(key)) {
				return m_baseDataMap.get(key);
			}

			throw new UnsupportedOperationException("Cannot Get Undeclared Property from a Deck/Card");
		}

		/**
		 * Writes only declared keys, into the same shared store that get reads.
		 */
		public Object put(Object key, Object value) {
			if (m_keySet.contains(key)) {
				return m_baseDataMap.put(key, value);
			}

			throw new UnsupportedOperationException("Cannot Assign a New Property to a Deck/Card");
		}

		/**
		 * Keys are fixed, so removal always throws.
		 */
		public Object remove(Object key) {
			throw new UnsupportedOperationException("Cannot Remove a Property to a Deck/Card");
		}

		/**
		 * Every key is checked before any is written, so a map with one undeclared key changes
		 * nothing.
		 */
		public void putAll(Map t) {
			if (!m_keySet.containsAll(t.keySet())) {
				throw new UnsupportedOperationException("Cannot Assign a New Property to a Deck/Card");
			}

			Iterator iter = t.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				put(me.getKey(), me.getValue());
			}
		}

		/**
		 * Throws unless the key set is empty, in which case there is nothing to clear.
		 */
		public void clear() {
			if (this.size() > 0) {
				throw new UnsupportedOperationException("Cannot Remove a Property to a Deck/Card");
			}
		}

		public Set keySet() {
			return Collections.unmodifiableSet(m_keySet);
		}

		/**
		 * Snapshot list taken at the call, in key set order; later writes are not reflected.
		 */
		public Collection values() {
			List list = new ArrayList();
			Iterator iter = m_keySet.iterator();
			while (iter.hasNext()) {
				list.add(get(iter.next()));
			}
			return Collections.unmodifiableList(list);
		}

		/**
		 * The entry set is built at the call, but each entry reads and writes the base map when
		 * used, so getValue shows later writes.
		 */
		public Set entrySet() {
			HashSet hs = new HashSet();
			Iterator iter = m_keySet.iterator();
			while (iter.hasNext()) {
				hs.add(new MyEntry(iter.next()));
			}
			return Collections.unmodifiableSet(hs);
		}

		/**
		 * Holds only the key; getValue and setValue go straight to the base map.
		 */
		private class MyEntry implements Map.Entry {
			private Object m_szKey;

			private MyEntry(Object szKey) {
				m_szKey = szKey;
			}

			public Object getKey() {
				return m_szKey;
			}

			public Object getValue() {
				return m_baseDataMap.get(m_szKey);
			}

			public Object setValue(Object value) {
				return m_baseDataMap.put(m_szKey, value);
			}
		}

	}

}
