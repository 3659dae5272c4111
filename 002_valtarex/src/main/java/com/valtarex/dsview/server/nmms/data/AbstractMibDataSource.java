package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.ByteArrayLengthMibConstraint;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.IntMibConstraint;
import com.valtarex.protocols.snmp.IntRangeMibConstraint;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.StringLengthMibConstraint;
import com.valtarex.protocols.snmp.VarBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/***********************************************************************************************************************
 * This is an abstract class for the MIB data source. Types of MIB data source need to extend from this class.
 */
public abstract class AbstractMibDataSource extends AbstractDataSource
{
	/**
	 * Insertion order is kept because getVersion reads these objects in this order, with the first
	 * one being the most significant version component.
	 */
	private Set m_sMibVersion = new LinkedHashSet();

	public void init(Element config) throws ExceptionRequestFailed
	{
		super.init(config);
		String szMibVersion = config.getAttribute("mibVersion");
		if (szMibVersion == null || szMibVersion.length() == 0)
			return;
		// Tokens are not trimmed, so a space after a comma becomes part of the object name.
		StringTokenizer st = new StringTokenizer(szMibVersion, ",");
		while (st.hasMoreTokens())
			m_sMibVersion.add(st.nextToken());
	}

	protected abstract AbstractMibAccess getMibAccess(Unit unit) throws NmmOperationException;

	protected abstract void releaseMibAccess() throws NmmOperationException;

	protected AbstractFieldData createFieldData(Element config) throws ExceptionRequestFailed
	{
		return new MibFieldData(config);
	}

	/*********************************************************************************************************************
	 * {@inheritDoc}
	 */
	public Set set(Unit unit, Map mapOfFieldNames) throws NmmOperationException
	{
		Set setFields = new HashSet();
		List fieldDataList = getFieldDataList();
		Map fieldValuesMap = new HashMap();
		AbstractMibAccess ama = null;

		try
		{
			MIBVersion mvAppliance = null;
			Iterator iter = mapOfFieldNames.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				FieldName fn = (FieldName)me.getKey();
				Object value = me.getValue();
				Iterator innerIter = fieldDataList.iterator();
				while (innerIter.hasNext())
				{
					MibFieldData mfd = (MibFieldData)innerIter.next();
					if (mfd.isSame(fn)) // same requested and internal field
					{

						// The MIB access and the appliance version are fetched lazily, at most
						// once per call, and only if some configured field matches a requested
						// name.
						if (ama == null)
						{
							ama = getMibAccess(unit);
							mvAppliance = getVersion(ama);
						}
						// A field applies only when the appliance version lies in [validOnOrAfter,
						// validBefore). Below the lower bound the field is skipped. At or above
						// the upper bound it is silently ignored as well.
						if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
							continue;
						if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
						{
							// A read-only match throws before anything is written, because all
							// values are sent together by the single ama.set call after the loops.
							if (!mfd.getFieldInfo().isWriteable())
								throw (new NmmOperationException("error.nmm.data.not.writeable", new String[]{mfd.getFullName()}));
							else
							// the mfd is writable, set its value
							{
								setFields.add(fn);
								fieldValuesMap.put(mfd.getMibName().getFullName(), value);
							}
						}
					}

					else if (mfd.isParent(fn)) // the internal field is a parent of the requested field
					{
						if (ama == null)
						{
							ama = getMibAccess(unit);
							mvAppliance = getVersion(ama);
						}
						if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
							continue;
						if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
						{
							if (!mfd.getFieldInfo().isWriteable())
								throw (new NmmOperationException("error.nmm.data.not.writeable", new String[]{mfd.getFullName()}));
							else
							// the mfd is writable, set its value
							{
								setFields.add(fn);
								String szIndex = mfd.getRemenantChildIndex(fn);
								FieldName mibName = mfd.getMibName();
								String szName = mibName.getName();
								String szMibIndex = mibName.getFullIndex();
								// Builds the indexed MIB name from the configured index plus the
								// requested remainder. For example, mib name "tbl[2]" with
								// remainder "5" gives "tbl[2.5]", and "tbl" with remainder "5"
								// gives "tbl[5]".
								if (szMibIndex.length() > 0)
									szName += "[" + szMibIndex + "." + szIndex + "]";
								else
									szName += "[" + szIndex + "]";
								fieldValuesMap.put(szName, value);
							}
						}
					}
				}
			}
			if (fieldValuesMap.size() > 0)
				ama.set(fieldValuesMap);
		}
		catch (SnmpOperationException soe)
		{
			SnmpResponse sr = soe.getSnmpResponse();
			if (sr != null)
			{
				if (sr.getErrorStatus() == 100 || sr.getErrorStatus() == 4096)
					throw (new NmmCommunicationException(soe));
			}
			throw (new NmmOperationException(soe));
		}
		finally
		{
			// Runs even when getMibAccess was never called or threw, so releaseMibAccess must
			// tolerate having nothing to release.
			releaseMibAccess();
		}
		return setFields;
	}

	/*********************************************************************************************************************
	 * {@inheritDoc}
	 */
	public Map get(Unit unit, Set setOfFieldNames) throws NmmOperationException
	{
		List fieldDataList = getFieldDataList();
		Map fieldSet = new HashMap();
		Map oids = new HashMap();
		HashMap results = new HashMap();
		AbstractMibAccess ama = null;
		results.put(DataFeatureInterface.STATUS_KEY, DataFeatureInterface.STATUS_SUCCESS);
		try
		{
			MIBVersion mvAppliance = null;
			Iterator iter = setOfFieldNames.iterator();
			while (iter.hasNext())
			{
				FieldName fn = (FieldName)iter.next();
				Iterator innerIter = fieldDataList.iterator();

				while (innerIter.hasNext())
				{
					MibFieldData mfd = (MibFieldData)innerIter.next();
					String szItem = null;
					if (!mfd.getFieldInfo().isReadable())
						continue;
					if (mfd.isSame(fn))
					{
						if (ama == null)
						{
							ama = getMibAccess(unit);
							mvAppliance = getVersion(ama);
						}
						if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
						{
							// The status is overwritten and never reset to success, so a single
							// out-of-range field marks the whole result as a version mismatch even
							// if other fields are returned.
							results.put(DataFeatureInterface.STATUS_KEY, DataFeatureInterface.STATUS_VERSION_MISMATCH);
							continue;
						}
						if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
							szItem = mfd.getMibName().getFullName();
					}
					else if (mfd.isChild(fn))
					{
						if (ama == null)
						{
							ama = getMibAccess(unit);
							mvAppliance = getVersion(ama);
						}
						if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
						{
							results.put(DataFeatureInterface.STATUS_KEY, DataFeatureInterface.STATUS_VERSION_MISMATCH);
							continue;
						}
						if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
							szItem = mfd.getMibName().getFullName();
					}
					else if (mfd.isParent(fn))
					{
						if (ama == null)
						{
							ama = getMibAccess(unit);
							mvAppliance = getVersion(ama);
						}
						if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
						{
							results.put(DataFeatureInterface.STATUS_KEY, DataFeatureInterface.STATUS_VERSION_MISMATCH);
							continue;
						}
						if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
						{
							String szIndex = mfd.getRemenantChildIndex(fn);
							FieldName mibName = mfd.getMibName();
							String szName = mibName.getName();
							String szMibIndex = mibName.getFullIndex();
							if (szMibIndex.length() > 0)
								szName += "[" + szMibIndex + "." + szIndex + "]";
							else
								szName += "[" + szIndex + "]";
							// A map request appends "[]" so the item is read as a table rather
							// than a single value.
							if (fn.isMap()) szName += "[]";
							szItem = szName;
						}
					}
					if (szItem != null)
					{
						// Several requested names can resolve to the same MIB item. Each keeps its
						// own {requested, internal} pair, and all of them share one fetched value.
						Set set = (Set)fieldSet.get(szItem);

						if (set == null)
						{
							set = new HashSet();
							fieldSet.put(szItem, set);
							// remember the OID of each scalar item so a failing var bind can be mapped back to it
							if (!szItem.endsWith("[]"))
							{
								String szOid = ".0";
								String szMibName = szItem;
								int nIdx = szItem.indexOf('[');
								if (nIdx != -1)
								{
									szMibName = szItem.substring(0, nIdx);
									// Turns the bracketed index into dotted OID suffix form. For
									// example, "ifX[3.1]" gives the base name "ifX" and the suffix
									// "[3.1]". Each run of brackets and dots becomes one dot,
									// which gives ".3.1.", and the next line trims that to ".3.1".
									// A scalar with no bracket keeps the ".0" suffix.
									szOid = szItem.substring(nIdx).replaceAll("[\\[\\]\\.]+", ".");
									if (szOid.endsWith(".")) szOid = szOid.substring(0, szOid.length() - 1);
								}
								MibNode mn = MibNode.getRoot().findDescendent(szMibName);
								if (mn != null)
									oids.put(mn.getOid().getStringValue() + szOid, szItem);
							}
						}

						set.add(new FieldName[]{fn, mfd});
					}

				}
			}
			if (fieldSet.size() > 0)
			{
				MibMap retrievedValues = null;
				boolean bFailed = true;
				// Retries the bulk get. Each time the agent reports error status 2, the one
				// offending item is dropped (an unknown one fails the get) and the get runs again. The loop ends on success or
				// when no items remain. In the empty case retrievedValues stays null, but the loop
				// below then has nothing to read.
				do
				{
					try
					{
						retrievedValues = ama.get(fieldSet.keySet());
						bFailed = false;
					}
					catch (SnmpOperationException soe)
					{
						Trace.logInfo("AbstractMibDataSource:get", "Problem when getting field in data source from SNMP connection.");
						SnmpResponse resp = soe.getSnmpResponse();
						if (resp != null)
						{
							if (resp.getErrorStatus() == 2) // invalid var bind, remove it
							{
								try
								{
									// The agent's error index is 1-based, so it is shifted by one
									// to address the var bind list.
									VarBind vb = resp.getVarBindList().varbindAt(resp.getErrorIndex() - 1);
									// The OID of the failing var bind is mapped back to its item
									// through the oids map. Only scalar items were recorded there.
									if (fieldSet.remove(oids.get(vb.getOidName().getStringValue())) == null)
										throw soe;
									continue;
								}
								catch (ExceptionNoValue noValue)
								{
									Trace.logInfo("AbstractMibDataSource:get", "No Value in MIB data field.");
									throw soe;
								}
								catch (ExceptionInvalidIndex invalidIndex)
								{
									Trace.logInfo("AbstractMibDataSource:get", "Invalid index in MIB data field.");
									throw soe;
								}
							}
						}
						throw soe;
					}
				}
				while (bFailed && fieldSet.size() > 0);

				iter = fieldSet.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry me = (Map.Entry)iter.next();
					Object obj = retrievedValues.get(me.getKey());
					Iterator innerIter = ((Set)me.getValue()).iterator();
					while (innerIter.hasNext())
					{
						FieldName[] fns = (FieldName[])innerIter.next();
						FieldName reqName = fns[0];
						FieldName intName = fns[1];
						MibFieldData mfd = (MibFieldData)fns[1];
						FieldName mibName = mfd.getMibName();
						if (intName.isSame(reqName))
						{
							results.put(reqName, obj);
						}
						else if (intName.isParent(reqName))
						{
							results.put(reqName, obj);
						}
						else if (intName.isChild(reqName))
						{
							// Values fetched for a child field are gathered into a map under the
							// requested name, keyed by the remaining index in brackets, with "[]"
							// added when the internal field is a map.
							String szIndex = reqName.getRemenantChildIndex(intName);
							MibMap mm = new MibMap();
							mm.put("[" + szIndex + "]" + (intName.isMap() ? "[]" : ""), obj);
							Map map = (Map)results.get(fns[0]);
							if (map == null)
							{
								map = new HashMap();
								results.put(fns[0], map);
							}
							map.putAll(mm);
						}
					}
				}
			}
		}
		catch (SnmpOperationException soe)
		{
			SnmpResponse sr = soe.getSnmpResponse();
			if (sr != null)
			{
				if (sr.getErrorStatus() == 100 || sr.getErrorStatus() == 4096)
				{
					Trace.logError("AbstractMibDataSource:get", "Error when getting field in data source.", soe);
					throw (new NmmCommunicationException(soe));
				}
			}
			Trace.logError("AbstractMibDataSource:get", "Error when getting field in data source.", soe);
			throw (new NmmOperationException(soe));
		}
		finally
		{
			releaseMibAccess();
		}
		return results;
	}

	/**
	 * Gets the MIB version of the NMM.
	 * 
	 * @param ama the access object used to communicate to and from the NMM
	 * @return the MIB version of the NMM, or the default version if none is configured or the version objects are not
	 * available
	 */
	protected MIBVersion getVersion(AbstractMibAccess ama) throws SnmpOperationException
	{
		// With no version objects configured, the appliance is treated as version 0, which passes
		// every field whose lower bound is empty or 0.
		if (m_sMibVersion.isEmpty())
			return new MIBVersion("", false);

		MibMap mibRetrievedValues = null;
		ArrayList results = new ArrayList();
		try
		{
			mibRetrievedValues = ama.get(m_sMibVersion);
			Iterator iter = m_sMibVersion.iterator();
			while (iter.hasNext())
			{
				Object obj = mibRetrievedValues.get(iter.next());
				results.add(obj);
			}
			// Each retrieved value must be an Integer. Any other value, or a negative one, makes
			// the version fall back to 0 inside the constructor.
			return new MIBVersion(results, false);
		}
		catch (SnmpOperationException soe)
		{
			Trace.logInfo("AbstractMibDataSource:getVersion", "Problem when getting MIB version from SNMP connection.");
			SnmpResponse resp = soe.getSnmpResponse();
			if (resp != null)
			{
				// If the agent rejects a version object with status 2, the default version 0 is
				// used instead of failing the request.
				if (resp.getErrorStatus() == 2) // invalid var bind, fall back to the default version
					return new MIBVersion("", false);
			}
			throw soe;
		}
	}

	/***********************************************************************************************************************
	 * The class inherits from {@link AbstractFieldData}. It represents the field data for the MIB data source.
	 */
	private class MibFieldData extends AbstractFieldData
	{
		private FieldName m_mibName;
		private DataFieldInfo m_fieldInfo;
		private MIBVersion m_ValidOnOrAfterVersion;
		private MIBVersion m_ValidBeforeVersion;

		public MibFieldData(Element config)
		{
			super(config);
			String szOid = config.getAttribute("oid");
			m_mibName = new FieldName(szOid);
			String szValidOnOrAfterVersion = config.getAttribute("validOnOrAfterVersion");
			// An empty or unparsable lower bound becomes 0 and an empty upper bound becomes
			// Integer.MAX_VALUE, so unset bounds do not restrict the field.
			m_ValidOnOrAfterVersion = new MIBVersion(szValidOnOrAfterVersion, false);
			String szValidBeforeVersion = config.getAttribute("validBeforeVersion");
			m_ValidBeforeVersion = new MIBVersion(szValidBeforeVersion, true);

			MibNode mn = MibNode.getRoot().findDescendent(m_mibName.getName());
			// If the name is not found in the MIB tree, the field falls back to an untyped Object
			// that is both readable and writeable.
			if (mn == null)
			{
				m_fieldInfo = new ObjectDataFieldInfo(getName(), Object.class, isReadable(true), isWriteable(true));
			}
			else
			{
				Map symbolMap = mn.getSymbols();
				if (symbolMap.size() > 0)
				{
					Set symbolSet = new HashSet(symbolMap.keySet());

					String szSymbols = config.getAttribute("ignoreSymbols");
					// Listed symbols are trimmed and removed from the allowed enum values. An
					// empty attribute yields no tokens and removes nothing.
					StringTokenizer st = new StringTokenizer(szSymbols, ",");
					while (st.hasMoreTokens())
					{
						symbolSet.remove(st.nextToken().trim());
					}
					m_fieldInfo = new EnumDataFieldInfo(getName(), symbolSet, isReadable(mn.isReadable()), isWriteable(mn.isWriteable()));
				}
				else
				{
					int[] anRange;
					switch (mn.getType())
					{
						case 1:
							anRange = getRange(mn.getConstraints());
							m_fieldInfo = new IntDataFieldInfo(getName(), anRange[0], anRange[1], isReadable(mn.isReadable()), isWriteable(mn
									.isWriteable()));
							break;
						case 2:
							m_fieldInfo = new ObjectDataFieldInfo(getName(), Float.class, isReadable(mn.isReadable()), isWriteable(mn
									.isWriteable()));
							break;
						case 3:
							anRange = getRange(mn.getConstraints());
							m_fieldInfo = new BinaryDataFieldInfo(getName(), anRange[0], anRange[1], isReadable(mn.isReadable()), isWriteable(mn
									.isWriteable()));
							break;
						case 6:
							anRange = getRange(mn.getConstraints());
							m_fieldInfo = new StringDataFieldInfo(getName(), anRange[0], anRange[1], isReadable(mn.isReadable()), isWriteable(mn
									.isWriteable()), 7);
							break;
						case 7:
							anRange = getRange(mn.getConstraints());
							m_fieldInfo = new StringDataFieldInfo(getName(), anRange[0], anRange[1], isReadable(mn.isReadable()), isWriteable(mn
									.isWriteable()), 16);
							break;
						case 8:
							m_fieldInfo = new IpAddrDataFieldInfo(getName(), isReadable(mn.isReadable()), isWriteable(mn.isWriteable()));
							break;
						case 9:
							m_fieldInfo = new MacAddrDataFieldInfo(getName(), isReadable(mn.isReadable()), isWriteable(mn.isWriteable()));
							break;
						default:
							m_fieldInfo = new ObjectDataFieldInfo(getName(), Object.class, isReadable(mn.isReadable()), isWriteable(mn.isWriteable()));
					}
				}
			}
		}

		private int[] getRange(Set constraintSet)
		{
			boolean bSet = false;
			// Without any constraint the range stays at the full int range. bSet makes the first
			// constraint replace these defaults, and later constraints widen the range to the
			// union. For example, lengths 1..8 and 4..32 give 1..32.
			int[] anResult = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE};

			Iterator iter = constraintSet.iterator();
			while (iter.hasNext())
			{
				Object obj = iter.next();
				if (obj instanceof StringLengthMibConstraint)
				{
					int nMin = ((StringLengthMibConstraint)obj).getMinLength();
					int nMax = ((StringLengthMibConstraint)obj).getMaxLength();
					if (!bSet || nMin < anResult[0]) anResult[0] = nMin;
					if (!bSet || nMax > anResult[1]) anResult[1] = nMax;
					bSet = true;
				}
				else if (obj instanceof ByteArrayLengthMibConstraint)
				{
					int nMin = ((ByteArrayLengthMibConstraint)obj).getMinLength();
					int nMax = ((ByteArrayLengthMibConstraint)obj).getMaxLength();
					if (!bSet || nMin < anResult[0]) anResult[0] = nMin;
					if (!bSet || nMax > anResult[1]) anResult[1] = nMax;
					bSet = true;
				}
				else if (obj instanceof IntRangeMibConstraint)
				{
					int nMin = ((IntRangeMibConstraint)obj).getLow();
					int nMax = ((IntRangeMibConstraint)obj).getHigh();
					if (!bSet || nMin < anResult[0]) anResult[0] = nMin;
					if (!bSet || nMax > anResult[1]) anResult[1] = nMax;
					bSet = true;
				}
				else if (obj instanceof IntMibConstraint)
				{
					int nVal = ((IntMibConstraint)obj).getValue();
					// A single allowed value widens the range to include it, just as a range
					// constraint does.
					if (!bSet || nVal < anResult[0]) anResult[0] = nVal;
					if (!bSet || nVal > anResult[1]) anResult[1] = nVal;
					bSet = true;
				}
			}
			return anResult;
		}

		private FieldName getMibName()
		{
			return m_mibName;
		}

		protected DataFieldInfo getFieldInfo()
		{
			return m_fieldInfo;
		}

		protected MIBVersion getValidOnOrAfterVersion()
		{
			return m_ValidOnOrAfterVersion;
		}

		protected MIBVersion getValidBeforeVersion()
		{
			return m_ValidBeforeVersion;
		}
	}

	/*********************************************************************************************************************
	 * This class represents the version number. The version number of the MIB is in the form of "0.0.0". The default
	 * version ("") is the lowest version and "1.0.0" is higher than "0.0.0".
	 */
	protected class MIBVersion implements Comparable
	{
		private ArrayList m_alVersion = new ArrayList();

		/**
		 * Constructor. Takes a {@link java.lang.String String} object as a parameter and set its values to the
		 * MIBVersion.<br>
		 * The input version <b>must</b> consisted of numbers only and it should be in the format of "0.0.0"
		 * 
		 * @param szVersion a {@link java.lang.String String} object which will be converted to a <code>MIBVersion</code>
		 * @param bSetToMax only matters when szVersion is empty or has some invalid numerical characters in it. true to set
		 * the <code>MIBVersion</code> to the maximum number, i.e. Integer.MAX_VALUE, false to set it to 0.
		 */
		public MIBVersion(String szVersion, boolean bSetToMax)
		{
			// A null or empty string, a negative component or a non-numeric component all collapse
			// the version to the single value 0 or MAX_VALUE. No partial version is kept.
			if (szVersion == null || szVersion.length() == 0)
			{
				initialize(bSetToMax);
				return;
			}
			StringTokenizer st = new StringTokenizer(szVersion, ".");
			while (st.hasMoreTokens())
			{
				int n_value = 0;
				try
				{
					n_value = Integer.parseInt(st.nextToken());
					if (n_value < 0)
					{
						initialize(bSetToMax);
						return;
					}
				}
				catch (Exception e)
				{
					Trace.logError("AbstractMibDataSource:MibVersion", "Error when setting values with String parameter.", e);
					initialize(bSetToMax);
					return;
				}

				m_alVersion.add(new Integer(n_value));
			}
		}

		/**
		 * Constructor. Takes a {@link java.util.ArrayList ArrayList} object as a parameter and set it values to the
		 * MIBVersion.<br>
		 * The input version <b>must</b> consisted of numbers only and the first one is the most significant number.
		 * 
		 * @param alVersion A {@link java.util.ArrayList ArrayList} object which will be converted to a
		 * <code>MIBVersion</code>
		 * @param bSetToMax only matters when alVersion is empty or has some invalid values in it. true to set the
		 * <code>MIBVersion</code> to the maximum number, i.e. Integer.MAX_VALUE, false to set it to 0.
		 */
		public MIBVersion(ArrayList alVersion, boolean bSetToMax)
		{
			if (alVersion == null || alVersion.isEmpty())
			{
				initialize(bSetToMax);
				return;
			}
			Iterator iter = alVersion.iterator();
			while (iter.hasNext())
			{
				int n_value = 0;
				try
				{
					// A non-Integer element raises ClassCastException, which the catch turns into
					// the default value.
					n_value = ((Integer)iter.next()).intValue();
					if (n_value < 0)
					{
						initialize(bSetToMax);
						return;
					}
				}
				catch (Exception e)
				{
					Trace.logError("AbstractMibDataSource:MibVersion", "Error when setting values with ArrayList parameter.", e);
					initialize(bSetToMax);
					return;
				}
				m_alVersion.add(new Integer(n_value));
			}
		}

		private void initialize(boolean bSetToMax)
		{
			m_alVersion.clear();
			if (bSetToMax)
				m_alVersion.add(new Integer(Integer.MAX_VALUE));
			else
				m_alVersion.add(new Integer(0));
		}

		/**
		 * Gets the values of the <code>MIBVersion</code> object.
		 * 
		 * @return an ArrayList object containing the values of the <code>MIBVersion</code> object. The significance is
		 * decreasing and the first item is the most significant.
		 */
		protected ArrayList getValues()
		{
			return m_alVersion;
		}

		/**
		 * Compares component by component, most significant first, and returns at the first
		 * difference. A missing trailing component counts as 0, so "1.0" equals "1.0.0", and "1.2"
		 * is less than "1.10" because 2 < 10.
		 */
		public int compareTo(Object o)
		{
			Iterator iter = m_alVersion.iterator();
			Iterator otherIter = ((MIBVersion)o).getValues().iterator();
			boolean bMoreValues;
			do
			{
				bMoreValues = false;
				Integer n_version = new Integer(0);
				Integer n_otherVersion = new Integer(0);
				if (iter.hasNext())
				{
					n_version = (Integer)iter.next();
					bMoreValues = true;
				}
				if (otherIter.hasNext())
				{
					n_otherVersion = (Integer)otherIter.next();
					bMoreValues = true;
				}
				if (!n_version.equals(n_otherVersion))
					return n_version.compareTo(n_otherVersion);
			}
			while (bMoreValues);
			return 0;
		}

		public boolean equals(Object o)
		{
			if (o == null)
				return false;
			// Equality follows compareTo, so "2" equals "2.0".
			return (compareTo(o) == 0);
		}

		public String toString()
		{
			String szVersion = "";
			Iterator iter = m_alVersion.iterator();

			while (iter.hasNext())
			{
				Integer n_Version = (Integer)iter.next();
				// For example, components [1, 2, 0] produce "1.2.0." and the trailing dot is
				// trimmed below.
				szVersion += n_Version.intValue() + ".";
			}

			if (szVersion.length() != 0)
			{
				szVersion = szVersion.substring(0, szVersion.length() - 1);
			}
			return szVersion;
		}
	}
}
