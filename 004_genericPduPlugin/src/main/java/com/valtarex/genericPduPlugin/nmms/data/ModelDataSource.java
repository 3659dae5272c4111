/*
 * Exposes properties of a Unit object graph as data fields through reflection. Each configured
 * field element becomes a ModelFieldData, which resolves a chain of getters from a dotted property
 * path and derives its field metadata from the final return type. get matches each requested name
 * against the configured fields, either exactly or, for a map request, field by field among its
 * children, and gathers child values under their remaining index. set writes exact matches through
 * the resolved setter and an optional save method.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.TypeConversion;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class ModelDataSource extends AbstractDataSource {
	protected AbstractFieldData createFieldData(Element config) {
		return new ModelFieldData(config);
	}

	/**
	 * Returns only the names that matched a configured field, so a name with no match is silently
	 * absent from the result.
	 */
	public Set set(Unit unit, Map mapOfFieldNames) throws NmmOperationException {
		HashSet setFields = new HashSet();
		Connection conn = null;
		List fieldDataList = getFieldDataList();
		try {
			Iterator iter = mapOfFieldNames.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry me = (Map.Entry)iter.next();
				FieldName fn = (FieldName)me.getKey();
				Object value = me.getValue();

				Iterator innerIter = fieldDataList.iterator();
				while(innerIter.hasNext()) {
					ModelFieldData mfd = (ModelFieldData)innerIter.next();
					if(mfd.isSame(fn)) {
						// A matched field without write access aborts the whole call; the field's
						// full name goes into the error as its parameter.
						if(!mfd.getFieldInfo().isWriteable()) throw new NmmOperationException(DataSource.ERROR_FIELD_NOT_WRITEABLE,new String[] {mfd.getFullName()});
						mfd.set(conn, unit, value);
						setFields.add(fn);
					}
				}
			}
			if(conn != null) conn.commit();
			return setFields;
		}
		catch(SQLException sqle) {
			throw new NmmOperationException(sqle);
		}
	}

	public Map get(Unit unit, Set setOfFieldNames) throws NmmOperationException {
		List fieldDataList = getFieldDataList();
		Map results = new HashMap();
		Iterator iter = setOfFieldNames.iterator();
		while(iter.hasNext()) {
			FieldName fn = (FieldName)iter.next();
			Iterator innerIter = fieldDataList.iterator();
			while(innerIter.hasNext()) {
				ModelFieldData mfd = (ModelFieldData)innerIter.next();
				// Unreadable fields are skipped, so requesting one yields no entry rather than an
				// error.
				if(!mfd.getFieldInfo().isReadable()) continue;
				if(mfd.isSame(fn)) {
					results.put(fn,mfd.get(unit));
				}
				else if(mfd.isChild(fn)) {
					Object value = mfd.get(unit);
					String szIndex = "[" + fn.getRemenantChildIndex(mfd) + "]";
					Map map = (Map)results.get(fn);
					if(map == null) {
						map = new HashMap();
						results.put(fn,map);
					}
					map.put(szIndex,value);
				}
			}
		}
		return results;
	}

	private class ModelFieldData extends AbstractFieldData {
		private DataFieldInfo m_fieldInfo;
		private Method[] m_readMethods;
		private Method m_writeMethod;
		private Method m_saveMethod;

		/**
		 * Builds the getter chain from the dotted property attribute, starting at Unit. Each
		 * segment has its first letter capitalized and is looked up as getX, then as isX; if
		 * neither exists, a RuntimeException is thrown. For the property config.name, getConfig is
		 * called on Unit and getName on its return type.
		 */
		public ModelFieldData(Element config) {
			super(config);
			String szProperty = config.getAttribute("property");
			String[] aszProps = szProperty.split("\\.+");
			m_readMethods = new Method[aszProps.length];
			Class curClass = Unit.class;
			Class prevClass = null;
			String szProp = null;
			// resolve the getter chain for the dotted property path
			for(int x = 0; x < aszProps.length; x++) {
				szProp = Character.toUpperCase(aszProps[x].charAt(0)) + aszProps[x].substring(1);
				prevClass = curClass;
				try {
					m_readMethods[x] = curClass.getMethod("get" + szProp);
					curClass = m_readMethods[x].getReturnType();
				}
				catch(NoSuchMethodException nsme) {
					try {
						m_readMethods[x] = curClass.getMethod("is" + szProp);
						curClass = m_readMethods[x].getReturnType();
					}
					catch(NoSuchMethodException nsme2) {
						throw new RuntimeException(nsme2);
					}
				}
			}

			try {
				// The setter and save method are looked up on the class that owns the last
				// property, and the setter must take exactly the final return type. If the setter
				// is missing, the catch leaves both methods null and the field is treated as
				// having no setter.
				m_writeMethod = prevClass.getMethod("set" + szProp, new Class[] {curClass});
				m_saveMethod = prevClass.getMethod("save", new Class[] {Connection.class});
			}
			catch(NoSuchMethodException nsme) {}

			if(curClass.equals(byte.class) || curClass.equals(Byte.class)) {
				// Numeric types map to integer fields bounded by their type's range, and char maps
				// to the range 0 to 0xffff.
				m_fieldInfo = new IntDataFieldInfo(getFullName(), Byte.MIN_VALUE, Byte.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(short.class) || curClass.equals(Short.class)) {
				m_fieldInfo = new IntDataFieldInfo(getFullName(), Short.MIN_VALUE, Short.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(char.class) || curClass.equals(Character.class)) {
				m_fieldInfo = new IntDataFieldInfo(getFullName(), 0, 0xffff, isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(int.class) || curClass.equals(Integer.class)) {
				m_fieldInfo = new IntDataFieldInfo(getFullName(), Integer.MIN_VALUE, Integer.MAX_VALUE, isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(byte[].class)) {
				// The maximum length comes from an optional public static int field named
				// MAX_LENGTH_ plus the upper-cased property on the owning class; for name it is
				// MAX_LENGTH_NAME, and without that field the maximum is Integer.MAX_VALUE.
				m_fieldInfo = new BinaryDataFieldInfo(getFullName(), 0, getField(prevClass, "MAX_LENGTH_" + szProp.toUpperCase(), Integer.MAX_VALUE), isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(IpAddress.class) || curClass.equals(InetAddress.class)) {
				m_fieldInfo = new IpAddrDataFieldInfo(getFullName(), isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(MacAddress.class)) {
				m_fieldInfo = new MacAddrDataFieldInfo(getFullName(), isReadable(true), isWriteable(m_writeMethod != null));
			}
			else if(curClass.equals(String.class)) {
				m_fieldInfo = new StringDataFieldInfo(getFullName(), 0, getField(prevClass, "MAX_LENGTH_" + szProp.toUpperCase(), Integer.MAX_VALUE), isReadable(true), isWriteable(m_writeMethod != null), 16);
			}
			else if(curClass.equals(boolean.class) || curClass.equals(Boolean.class)) {
				// Booleans become an enum field that accepts the strings true and false.
				m_fieldInfo = new EnumDataFieldInfo(getFullName(), Arrays.asList(new String[] {"true","false"}), isReadable(true), isWriteable(m_writeMethod != null));
			}
			else {
				// Every other type, including long, falls through to a generic object field.
				m_fieldInfo = new ObjectDataFieldInfo(getFullName(), curClass, isReadable(true), isWriteable(m_writeMethod != null));
			}
		}

		private int getField(Class clazz, String szField, int nDefault) {
			try {
				// Reading with a null target works only for a static field, so a missing,
				// non-static or non-int field falls back to the default.
				return clazz.getField(szField).getInt(null);
			}
			catch(Exception e) {}
			return nDefault;
		}

		protected DataFieldInfo getFieldInfo() {
			return m_fieldInfo;
		}

		private void set(Connection conn, Unit unit, Object value) {
			// A field without a setter ignores writes silently.
			if(m_writeMethod == null) return;
			try {
				if(value != null) {
					// A non-null value is converted to the setter's parameter type, and a failed
					// conversion is an error. A null value is passed to the setter as is.
					value = TypeConversion.asObject(value, m_writeMethod.getParameterTypes()[0]);
					if(value == null) throw new IllegalArgumentException("Could Not Convert To Data Type");
				}

				Object curObj = unit;
				// Walks every getter except the last to reach the object that owns the property,
				// then sets it and saves it if a save method was found.
				for(int x = 0; x < m_readMethods.length - 1; x++) {
					curObj = m_readMethods[x].invoke(curObj, new Object[0]);
				}
				m_writeMethod.invoke(curObj, new Object[] {value});
				if(m_saveMethod != null) m_saveMethod.invoke(curObj, new Object[] {conn});
			}
			catch(Exception e) {
				// Any failure, including a null object midway along the chain, is wrapped in an
				// unchecked RuntimeException.
				throw new RuntimeException(e);
			}
		}

		private Object get(Unit unit) {
			try {
				Object curObj = unit;
				// Calls the whole getter chain; a null intermediate object makes the next call
				// fail, and that failure is rethrown as a RuntimeException.
				for(int x = 0; x < m_readMethods.length; x++) {
					curObj = m_readMethods[x].invoke(curObj, new Object[0]);
				}
				return curObj;
			}
			catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
