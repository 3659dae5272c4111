/*
 * Moves card data between a deck executor and a Struts dynamic form in both directions, and copies
 * deck validation errors into Struts errors. updateActionWithDeckData reads the executor's card
 * data and form metadata and fills _deck_data_, _deck_options_ and _deck_table_ form properties,
 * base64-encoding option keys and selected values from their UTF-8 bytes. updateDeckWithActionData
 * reverses only the _deck_data_ part, decoding the values and writing them back into the same card
 * data map in place. Table prompts become TreeSets of TableRow objects, each ordered by one chosen
 * column and optionally linked to a child deck through a DeckReference template that all rows
 * share.
 */
package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.server.action.util.CustomizeViewIntegration;
import com.valtarex.dsview.server.action.util.TableColumn;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.DeckExecutor;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.CompoundComparable;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.SmartStringComparable;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormPrompt;
import com.valtarex.dsview.server.util.nmm.metadata.FormTable;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

/**
 * Helper class for dealing with the integration between actions and decks.
 *
 */
public class ActionDeckIntegrationHelper
{
	/**
	 * Only the static helpers are used, so no instance is ever created.
	 */
	private ActionDeckIntegrationHelper() {}

	public static final String TRACE_CONTEXT = "ActionDeckIntegrationHelper";

	/**
	 * Updates the given daf with the deck information being contained at the
	 * prefix _deck_data_ for the objects,
	 * _deck_options_ for the options and _deck_table_ for tables. Tables create a
	 * comparable SortedSet and properly instantiated child DeckReferences for each row.
	 */
	static void updateActionWithDeckData(HttpServletRequest request, DynaActionForm daf, DeckReference deckRef, DeckExecutor deckExec, String szFilter, String szSort)
	{
		// The metadata is looked up by raw property name to find out what kind of prompt each card
		// value belongs to.
		FormMetaData formMeta = deckExec.getCardMetaData().getFormMetaData();
		Map form = deckExec.getCardData();
		for(Iterator iter = form.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry)iter.next();
			String szRawPropName = (String)me.getKey();
			// Every card value is published under the _deck_data_ prefix, which
			// updateDeckWithActionData reads back with the same prefix.
			String szProp = "_deck_data_" + szRawPropName;
			Object value = me.getValue();
			if(value instanceof String)
			{
				//String elements go in directly.
				Object obj = formMeta.getDescendant(szRawPropName);
				if(obj instanceof FormPrompt)
				{
					FormPrompt fp = (FormPrompt)obj;
					// An exitMacro value is a comma-separated keystroke list; for example
					// "F1,ENTER" becomes the request attribute [F1, ENTER], and the raw text is
					// also kept in macroText for the return trip.
					if(fp.getClassification().equals("exitMacro"))
					{
						List listKeyStrokes = new ArrayList();
						StringTokenizer st = new StringTokenizer((String)value, ",");
						while(st.hasMoreTokens())
						{
							String szKeyStroke = st.nextToken();
							listKeyStrokes.add(szKeyStroke);
						}
						request.setAttribute("keyStrokes", listKeyStrokes);
						daf.set("macroText", (String)value);
					}
				}
				// Every string value is set, whatever its prompt type, including the exitMacro
				// text handled above.
				daf.set(szProp, value);
			}
			else if(value instanceof Object[])
			{
				//option map elements: index 0 holds the options, index 1 the selected value(s)
				List ret = new ArrayList(); //send base 64 encoded values to the client
				{
					// Index 1 may be a single value or a List; Arrays.asList wraps a single value
					// so both paths share one loop. A null single value gives an empty list.
					Object tmp = ((Object[]) value)[1];     //a single value or a list of them
					List vals = (tmp instanceof List) ? (List)tmp : ((tmp == null) ? new ArrayList() : Arrays.asList(tmp));
					for(Iterator valIter=vals.iterator(); valIter.hasNext();)
					{
						// Selected values are encoded the same way as the option keys below, so
						// the client can match a selection to its option.
						try{ ret.add(StringUtilities.encodeAsBase64(((String) valIter.next()).getBytes("utf-8"))); }catch(UnsupportedEncodingException uee){}
					}
				}
				daf.set(szProp, ret);
				//FormTable prompts become a sorted set of rows, other prompts a value sorted option set.
				Object prompt =  formMeta.getDescendant(szRawPropName);
				// Index 0 maps each option key to its value; for table prompts each value is a
				// list of cell strings, as the filter loop below casts it.
				Map opts = (Map)((Object[])value)[0];
				if(prompt instanceof FormTable)
				{
					Map optionMap = new HashMap();
					for(Iterator optsIter = opts.entrySet().iterator(); optsIter.hasNext();)
					{
						Map.Entry optMe = (Map.Entry)optsIter.next();
						try{ optionMap.put(StringUtilities.encodeAsBase64(((String)optMe.getKey()).getBytes("utf-8")), optMe.getValue()); }catch(UnsupportedEncodingException uee){}
					}
					// An empty or missing filter gives no TextQuery, so every row is kept.
					TextQuery tq = ((szFilter == null) || (szFilter.length() <= 0)) ? null : new TextQuery(szFilter);
					DeckReference childDeckRef = null;
					String szDeckId = ((FormTable)prompt).getDeckId();
					// A child link is built only when the table names a deck, that deck has
					// metadata, and the thread user passes its rights rule on the target;
					// otherwise every row has a null href.
					if((szDeckId != null) &&
			   			(szDeckId.length() > 0))
					{
						DeckMetaData dmd = ((FormTable)prompt).getDeckMetaData();
						if(dmd != null)
						{
							NmmAddOn nmm = (NmmAddOn)((Unit)deckRef.getController()).getNmm();
							if(new NmmRightsRule(nmm, dmd.getRightsRule()).test(User.getThreadUser(), ((Unit)deckRef.getTarget())))
							{
								childDeckRef = new DeckReference();
								childDeckRef.setConnectionPath(deckRef.getConnectionPath());
								childDeckRef.setTarget(deckRef.getTarget());
								childDeckRef.setController(deckRef.getController());
								childDeckRef.setDeckId(szDeckId);
								// The parent's resources are copied and a null slot is appended;
								// each TableRow overwrites that last slot with its own row data.
								List resList = (deckRef.getResources() == null) ? new ArrayList() : new ArrayList(deckRef.getResources());
								resList.add(null);
								childDeckRef.setResources(resList);
							}
						}
					}
					if(szSort == null || szSort.length() == 0)
					{
						// With no sort given, rows sort ascending on the first column.
						szSort = "column0";
					}
					// The TreeSet orders rows through TableRow.compareTo, which uses the sort
					// column and then the row key.
					Set tableSet = new TreeSet();
					//counts only the rows that pass the filter
					int nRowIndex = 0;
					for(Iterator rowIter = optionMap.entrySet().iterator(); rowIter.hasNext();)
					{
						Map.Entry row = (Map.Entry)rowIter.next();
						if(tq == null)
						{
							CustomizeViewIntegration cvi = new CustomizeViewIntegration();
							// The row index passed here counts only the rows kept so far, not
							// every row in the option map.
							List listTableColumns = cvi.getTableColumnsForRow((FormTable)prompt, nRowIndex, row);
							List listDisplayTableColumns = cvi.getDisplayTableColumns(listTableColumns, deckExec);

							tableSet.add(new TableRow((String)row.getKey(), listTableColumns, listDisplayTableColumns, childDeckRef, szSort, deckRef.getDeckId()));
							nRowIndex++;
						}
						else
						{
							// The query is reset for each row so a match reflects only that row's
							// cells, which are fed in lower case.
							tq.reset();
							for(Iterator cellIter = ((List)row.getValue()).iterator(); cellIter.hasNext();)
							{
								tq.update(((String)cellIter.next()).toLowerCase().toCharArray());
							}
							if(tq.matches())
							{
								CustomizeViewIntegration cvi = new CustomizeViewIntegration();
								List listTableColumns = cvi.getTableColumnsForRow((FormTable)prompt, nRowIndex, row);
								List listDisplayTableColumns = cvi.getDisplayTableColumns(listTableColumns, deckExec);

								tableSet.add(new TableRow((String)row.getKey(), listTableColumns, listDisplayTableColumns, childDeckRef, szSort, deckRef.getDeckId()));
								nRowIndex++;
							}
						}
					}
					daf.set("_deck_table_" + me.getKey(), tableSet);
				}
				else
				{
					Map optionMap = new HashMap();
					for(Iterator optsIter = opts.entrySet().iterator(); optsIter.hasNext();)
					{
						Map.Entry optMe = (Map.Entry)optsIter.next();
						Object itemValue = optMe.getValue();
	        				// A non-table option prompt is expected to be a FormPrompt here, or
	        				// the cast fails.
	        				String szClassification = ((FormPrompt)prompt).getClassification();
						// Labels of list-like prompts are wrapped so they compare with the locale
						// collator instead of plain string order.
						if(szClassification.equals("multilist") || szClassification.equals("list") || szClassification.equals("combo"))
						{
							itemValue = new SmartStringComparable((String)itemValue, DSViewI18n.getCollator());
						}
						try{ optionMap.put(StringUtilities.encodeAsBase64(((String)optMe.getKey()).getBytes("utf-8")), itemValue); }catch(UnsupportedEncodingException uee){}
					}
					daf.set("_deck_options_" + me.getKey(), new ValueSortedSet(DSViewI18n.getLocale(), optionMap));
				}
				continue;
			}
		}


	}
	/**
	 * Updates the given deckExec with the Deck information contained at the
	 * prefix _deck_data_ for the objects. This has no effect on
	 * the options or the table children.
	 */
	static void updateDeckWithActionData(DeckExecutor deckExec, DynaActionForm daf)
	{
		FormMetaData formMeta = deckExec.getCardMetaData().getFormMetaData();
		Map form = deckExec.getCardData();
		for(Iterator iter = form.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry)iter.next();
			String szRawPropName = (String)me.getKey();
			String szProp = "_deck_data_" + szRawPropName;
			Object obj = formMeta.getDescendant(szRawPropName);
			if(obj instanceof FormPrompt)
			{
				FormPrompt fp = (FormPrompt)obj;
				// The macro text is written back only if the form holds one; otherwise the card
				// keeps its current value.
				if(fp.getClassification().equals("exitMacro"))
				{
					String szMacroText = (String)daf.get("macroText");
					if(szMacroText != null)
					{
						me.setValue(szMacroText);
					}
				}

				// On flexpage decks the value is reset from the prompt, the title takes the prompt
				// label, and flashvars gets the locale appended once; for example "a=1" with
				// userLocale "en" becomes "a=1&userLocale=en".
				if(deckExec.getDeckMetaData().getClassification().equals("flexpage"))
				{
					me.setValue(fp.getValue());
					if(szRawPropName.equals("title"))
					{
						me.setValue(fp.getLabel());
					}
					else if(szRawPropName.equals("flashvars") && me.getValue().toString().indexOf("userLocale") == -1)
					{
						me.setValue(me.getValue() + "&userLocale=" + daf.get("userLocale"));
					}
				}
			}
			// This runs after the prompt-specific updates above, so a value present in the form
			// overrides them.
			if(daf.get(szProp) != null)
			{       //If there's value in the action form for this element
				Object val = me.getValue();
				if(val instanceof Object[])     //option element: index 1 holds the selected value(s)
				{
					List vals = new ArrayList();    //decoded request values
						Object formVal = daf.get(szProp);
						// The form holds either a collection of encoded values or one
						// comma-separated string; for example "QQ==,Qg==" is split into two tokens
						// and each is decoded, and a token that fails to decode is skipped.
						if(formVal instanceof Collection)
						{
							for(Iterator iter2=((Collection)formVal).iterator(); iter2.hasNext();)
							{
								String sz = (String)iter2.next();
								try{ vals.add(new String(StringUtilities.decodeBase64(sz), "utf-8")); }catch(UnsupportedEncodingException uee){} catch(ExceptionInvalidArgument uee){}
							}
						}
						else
						{
							for(StringTokenizer strTok=new StringTokenizer("" + formVal, ","); strTok.hasMoreTokens();)
							{
								String sz = strTok.nextToken();
								try{ vals.add(new String(StringUtilities.decodeBase64(sz), "utf-8")); }catch(UnsupportedEncodingException uee){} catch(ExceptionInvalidArgument uee){}
							}
						}
					// Whether the deck value is multi-valued is decided by the type already stored
					// at index 1, not by the form.
					Object[] tmp = (Object[])val;
					if(tmp[1] instanceof List)
					{
						tmp[1] = vals;  //updates the deck value in place
					}
					else
					{
						//single-valued: keep the first value or null
						tmp[1] = (vals.size() == 0) ? null : vals.get(0);
					}
				}
				else
				{
					// Plain values are copied across as they stand.
					me.setValue(daf.get(szProp));
				}
			}
		}
	}

	/**
	 *	Takes the given Error map and appends the information to the given
	 *  ActionErrors. The decks errorMap is Map<String,Collection<String>>.
	 * @param errorMap
	 * @param errors
	 */
	static void updateActionWithDeckErrors(Map errorMap, ActionErrors errors)
	{
		// Each entry maps a card property name to a collection of message strings.
		for(Iterator iter = errorMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry)iter.next();
			String szProp = (String)me.getKey();
			if(szProp == null)
			{
				// Errors with no property go to the global error key, while named ones use the
				// same _deck_data_ property names as the form fields.
				szProp = ActionErrors.GLOBAL_ERROR;
			}
			else
			{
				szProp = "_deck_data_" + szProp;
			}
			for(Iterator iter2 = ((Collection)me.getValue()).iterator(); iter2.hasNext();)
			{
				// Each message becomes its own error, so one property can carry several.
				errors.add(szProp, new SimpleActionError((String)iter2.next()));
			}
		}
	}

	//ActionError that carries the plain message text under the "errors.simple" key.
	private static class SimpleActionError extends ActionError
	{
		private String m_szMessage;
		public SimpleActionError(String szMessage)
		{
			// The message text is passed as the replacement value for the errors.simple message
			// resource.
			super("errors.simple", szMessage);
		}
	}
	/**
	 * Represents one table row, holding all its columns and the displayed subset, an optional link
	 * to a child deck, and an ordering key built from the sort column and the row key.
	 */
	public static class TableRow implements Comparable
	{
		private List m_headers;
		private List m_listTableColumns;
		private List m_listDisplayTableColumns;
		private String m_szCustomizeViewName;
		private String m_szHref;
		private String m_szKey;
		private boolean m_bInvertCompare;
		private Comparable m_comparable;
		public TableRow(String szKey, List listTableColumns, List listDisplayTableColumns, DeckReference deckReferenceTemplate, String szSort, String szParentDeck)
		{
			int nColSort;
			// The sort spec must be "columnN" or "-columnN"; for example "-column2" sorts
			// descending on column 2.
			if(szSort.charAt(0) == '-')
			{
				m_bInvertCompare = true;
				nColSort = Integer.parseInt(szSort.substring("-column".length()));
			}
			else
			{
				m_bInvertCompare = false;
				nColSort = Integer.parseInt(szSort.substring("column".length()));
			}

			m_listTableColumns = listTableColumns;
			m_listDisplayTableColumns = listDisplayTableColumns;
			// The sort index refers to the displayed columns when there are any, and to all
			// columns otherwise.
			List listColumnValues = getColumns();
			int nLastIndex = listColumnValues.size() - 1;
			// An index past the last column falls back to the first; for example "column5" with
			// three columns sorts on column 0.
			if(nColSort > nLastIndex)
			{
				nColSort = 0;
			}
			// The row key breaks ties, so two rows with the same sort value are both kept in the
			// TreeSet.
			m_comparable = new CompoundComparable(
				new Comparable[]{
					new SmartStringComparable((String)listColumnValues.get(nColSort), DSViewI18n.getCollator()),
					szKey});

			m_szKey = szKey;
			if(deckReferenceTemplate != null)
			{
				// All rows share one template, so the last resource slot is replaced with this
				// row's decoded key, first column value and parent deck id, and the href is read
				// at once, before the next row overwrites the template's resources.
				ArrayList tmp = new ArrayList(deckReferenceTemplate.getResources());
				try{
					tmp.set(tmp.size() - 1, new String[]{
						new String(StringUtilities.decodeBase64(szKey), "utf-8"),
						(String)listColumnValues.get(0),
						szParentDeck});
				}catch(UnsupportedEncodingException ex){Trace.logError("ActionDeckIntegrationHelper$TableRow:<init>", "Error Decoding Resource", ex);}
				catch(ExceptionInvalidArgument ex){Trace.logError("ActionDeckIntegrationHelper$TableRow:<init>", "Error Decoding Resource", ex);}
				deckReferenceTemplate.setResources(tmp);
				m_szHref = deckReferenceTemplate.getUrlLink();
			}
		}
		public String getKey()
		{
			return m_szKey;
		}
		public String getHref()
		{
			return m_szHref;
		}
		/**
		 * Returns the displayed column values when any are configured, otherwise every column
		 * value.
		 */
		public List getColumns()
		{
			List listAllColValues = getAllColumnValues();

			List listColValues = new ArrayList();
			for(int nColumn = 0; nColumn < m_listDisplayTableColumns.size(); nColumn++)
			{
				TableColumn tableColumn = (TableColumn)m_listDisplayTableColumns.get(nColumn);
				String szColValue = tableColumn.getColValue();
				listColValues.add(szColValue);
			}

			if(listColValues.size() > 0)
			{
				return listColValues;
			}

			return listAllColValues;
		}
		private List getAllColumnValues()
		{
			List listColValues = new ArrayList();
			for(int nColumn = 0; nColumn < m_listTableColumns.size(); nColumn++)
			{
				TableColumn tableColumn = (TableColumn)m_listTableColumns.get(nColumn);
				String szColValue = tableColumn.getColValue();
				listColValues.add(szColValue);
			}
			return listColValues;
		}
		/**
		 * Headers come from the displayed columns first, then from the customize view's stored or
		 * default column labels, then from all columns.
		 */
		public List getHeaders()
		{
			List listAllColHeaders = getAllColumnHeaders();

			List listColHeaders = new ArrayList();
			for(int nColumn = 0; nColumn < m_listDisplayTableColumns.size(); nColumn++)
			{
				TableColumn tableColumn = (TableColumn)m_listDisplayTableColumns.get(nColumn);
				String szColHeader = tableColumn.getHeader();
				listColHeaders.add(szColHeader);
			}

			if(listColHeaders.size() > 0)
			{
				return listColHeaders;
			}

			//fall back to the customize view column labels, then to all column headers
			listColHeaders = new ArrayList();

			// The customize view name is used only when it has been set.
			if(m_szCustomizeViewName != null)
			{
				CustomizeViewIntegration cvi = new CustomizeViewIntegration();
				String szDisplayColumnLabels = cvi.getCustomizeViewValueFromDbase(m_szCustomizeViewName, "DisplayColumnLabels");
				if(szDisplayColumnLabels == null)
				{
					String szDefaultDisplayColumnLabels = cvi.getCustomizeViewDefaultValueFromDbase(m_szCustomizeViewName, "DisplayColumnLabels");
					if(szDefaultDisplayColumnLabels != null)
					{
						szDisplayColumnLabels = szDefaultDisplayColumnLabels;
					}
				}
				//labels are comma separated
				for(StringTokenizer st=new StringTokenizer(szDisplayColumnLabels, ","); st.hasMoreTokens();)
				{
					String szColumnLabel = st.nextToken();
					listColHeaders.add(szColumnLabel);
				}
			}

			if(listColHeaders.size() > 0)
			{
				return listColHeaders;
			}

			return listAllColHeaders;
		}
		public List getAllColumnHeaders()
		{
			List listColHeaders = new ArrayList();
			for(int nColumn = 0; nColumn < m_listTableColumns.size(); nColumn++)
			{
				TableColumn tableColumn = (TableColumn)m_listTableColumns.get(nColumn);
				String szColHeader = tableColumn.getHeader();
				listColHeaders.add(szColHeader);
			}
			return listColHeaders;
		}
		public int compareTo(Object o)
		{
			int nResult = m_comparable.compareTo(((TableRow)o).m_comparable);
			// Negating the result reverses the whole order, including the key tiebreak.
			return m_bInvertCompare ? -nResult : nResult;
		}
	}
}
