package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asxr.AsxrHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

/**
 * Data source that reads field values by reflecting calls on an ASXR service stub.
 */
public class AsxrDataSource extends AbstractDataSource
{
    /**
     * Resolved once in init from the "stub" attribute; every Call built by the field data starts
     * its reflection from this class.
     */
    private Class m_asxrStubClass;
    private String m_szAsxrService;

    public void init(Element config) throws ExceptionRequestFailed
    {
        // An absent attribute yields an empty string, which is passed on to
        // AsxrHelper.locateService as the service name.
        m_szAsxrService = config.getAttribute("service");
        try
        {
            // The stub class must be loaded before super.init runs, because field data built
            // during that init reflects against it.
            m_asxrStubClass = Class.forName(config.getAttribute("stub"));
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new ExceptionRequestFailed(cnfe);
        }
        // Kept last so that m_szAsxrService and m_asxrStubClass are set before any AsxrFieldData
        // is constructed.
        super.init(config);
    }


    public AbstractFieldData createFieldData(Element config) throws ExceptionRequestFailed
    {
        return new AsxrFieldData(config);
    }


    /**
     * Each requested name is matched against every configured field that is the same, a parent or
     * a child, so one request can fill several result entries. The cache is shared across the
     * whole request, so repeated stub calls run only once.
     */
    public Map get(Unit unit, Set setOfFieldNames) throws NmmOperationException
    {
        try
        {
            // The stub is located once per get and reused for every field of this request.
            Object asxrStub = AsxrHelper.locateService(unit, m_szAsxrService, m_asxrStubClass);
            Map results = new HashMap();
            Map cache = new HashMap();
            Iterator iter;
            AsxrFieldData afd;
            List fieldDataList = getFieldDataList();
            String szItem;
            iter = setOfFieldNames.iterator();
            while (iter.hasNext())
            {
                FieldName fn = (FieldName)iter.next();

                Iterator innerIter = fieldDataList.iterator();
                while (innerIter.hasNext())
                {
                    afd = (AsxrFieldData)innerIter.next();
                    szItem = null;
                    // Unreadable fields are skipped, so a field whose getFieldInfo reports not
                    // readable never reaches the stub.
                    if (afd.getFieldInfo().isReadable() && (afd.isSame(fn) || afd.isChild(fn) || afd.isParent(fn)))
                    {
                        try
                        {
                            afd.getValue(fn, asxrStub, cache, results);
                        }
                        catch (org.apache.axis.AxisFault af)
                        {
                        	// A SOAP "Client" fault is taken as the unit lacking this field, so
                        	// the remaining fields are still read. Any other fault aborts the
                        	// whole get.
                        	if (af.getFaultCode().getLocalPart().equals("Client"))
                        	{
	                            // The unit can't handle this field, mark it as a version mismatch.
	                            results.put(MultiSourceDataSupport.STATUS_KEY, MultiSourceDataSupport.STATUS_VERSION_MISMATCH);
                        	}
                        	else
                        	{
                        		// NmmCommunicationException is thrown here so that a non-client
                        		// fault does not reach the RemoteException handler below.
                        		throw new NmmCommunicationException(af);
                        	}
                        }
                    }
                }
            }
                    
            return results;
        }
        catch (java.rmi.RemoteException re)
        {
            throw new NmmCommunicationException(re);
        }
    }


    /**
     * Writes are not supported, yet an empty set is returned. That set reports no values as
     * unwritten to the caller.
     */
    public Set set(Unit unit, Map mapOfValues)
    {
        Set remainingValues = new HashSet(); // We don't support writes
        return remainingValues;
    }

    private class AsxrFieldData extends AbstractFieldData
    {
        /** The Call objects to execute for this field */
        private Call[] m_calls;        
        
        /** The total number of parameters for all the call objects,
         *  this is used to determine the validity of the FieldName index
         *  count since it should also include the parameter index values. */
        private int m_nParamCnt;
        
        /** The total number of array index references across all calls.
         * Needed to determine whether or not and index value is within
         * the valid range. */
        private int m_nIndexCnt;
        
        /**
         * Constructor, parses the readCall attribute for method
         * calls and array index dereferences.
         * <br/><b>SecurityDoc:</b> n/a
         * @param config The XML configuration for this field 
         * @throws ExceptionRequestFailed
         */
        public AsxrFieldData(Element config) throws ExceptionRequestFailed
        {
            super(config);
            String szCall = config.getAttribute("readCall");
            
            // Get the base method/field call
            String [] aszCalls = szCall.split("\\.");
            // A call string of "a(,).b" splits into two Calls. Dots inside parentheses would also
            // split, so parameters cannot contain dots.
            m_calls = new Call[aszCalls.length];
            
            // The initial class is the ASXR stub class
            Class baseClass = m_asxrStubClass;
            
            m_nParamCnt = 0;
            m_nIndexCnt = 0;
            for(int x=0;x<aszCalls.length;x++)
            {
                // Create the call
                m_calls[x] = new Call(baseClass, aszCalls[x]);
                
                // The base class is now the return type of the previous call
                // so the next call can be a method/field from it. 
                baseClass = m_calls[x].getReturnType();                
                
                // Keep track of our parameter and index count
                m_nParamCnt += m_calls[x].getParamCount();
                // These totals fix how many index values a scalar FieldName must carry beyond the
                // parent index. For example, with a one-element parent index, one free parameter
                // and two array dimensions, 1+1+2 = 4 values are needed.
                m_nIndexCnt += m_calls[x].getIndexCount();
            }
        }
        
        /**
         * Retrieve the value of the field
         * <br/><b>SecurityDoc:</b> n/a
         * @param fn The field name and index
         * @param rootObject A relative root object for the field, this is
         * basically a reference to the asxr service used to invoke all the
         * method calls
         * @param cache A cache map to prevent duplicate getMethod calls. In
         * one iteration over a set of values, reoccurring calls my be needed,
         * we only want to make them once per iteration.  The cache supports this. 
         * @param results The map of results where we put our values into as we
         * successfully execute calls
         * @throws RemoteException
         */
        private void getValue(FieldName fn, Object rootObject, Map cache, Map results) throws RemoteException
        {
            // Parse out the array indexes 
            String [] aszIndex = fn.getIndex();
            
            // Names with the wrong index count are ignored silently, so get simply leaves them out
            // of the result.
            if(!fn.isMap())
            {
                // A scalar field name must carry the parent index plus one
                // value for every call parameter and array dereference.
                if(aszIndex.length != getIndex().length + m_nParamCnt + m_nIndexCnt)
                    return;
            }
            else
            {
                // A map field name may leave out some of the trailing array
                // dereferences, but must still carry the parameters.
                if(aszIndex.length < m_nParamCnt || aszIndex.length > (getIndex().length + m_nParamCnt + m_nIndexCnt - 1))
                    return;
            }
            
            // Remove the parent index from the array contents, the rest
            // are the values passed to the parameters and array dereferences
            int nIndexCnt = aszIndex.length - getIndex().length;
            // A map name may be shorter than this field's own index, in which case no index values
            // are passed on.
            if(nIndexCnt<0)
                nIndexCnt = 0;
            // Integer.parseInt throws on a non-numeric index segment, and nothing in get catches
            // that.
            int [] anIndex = new int[nIndexCnt];
            for(int x=0;x<anIndex.length;x++)
                anIndex[x] = Integer.parseInt(aszIndex[x+getIndex().length]);
            
            Map tmpResults = new HashMap();
            
            // If its a child index, we simply navigate the part beyond the parent portion
            String szIndex = "";
            // For a child, results are keyed by the index beyond the parent, e.g. parent xyz[1]
            // and child xyz[1.4.2] give "4.2".
            if(isChild(fn))
                szIndex = fn.getRemenantChildIndex(this);
            
            // Walk through the list of calls getting the results
            walkCalls(szIndex, tmpResults, rootObject, 0, anIndex, 0, m_nParamCnt, cache);
            
            // If it was a MapFieldName, then it's a little different
            if(fn.isMap())
            {
                // Into the result map we put a map
                if(tmpResults.size()>0)
                {
                    // Several configured fields may feed the same map name, so their entries are
                    // merged rather than replaced.
                    Map m = (Map)results.get(fn);
                    if(m==null)
                        results.put(fn, tmpResults);
                    else
                        m.putAll(tmpResults); // Combine any parents of the maps
                }
            }
            else if(tmpResults.containsKey("[]"))
            {
                // A scalar has only one value, stored under the root index.
                results.put(fn, tmpResults.get("[]"));
            }
        }
        
        /**
         * Walk the list of Calls to get the value of the field
         * <br/><b>SecurityDoc:</b> n/a
         * @param szCurIndex The current index string 
         * @param results The map of results to put our value into 
         * @param curObject The class object for method invocations
         * @param nCallOffset The index of the Call in the call list
         * @param anIndex The list of index reference values
         * @param nParamOffset The current parameter offset
         * @param nIndexOffset The current index offset
         * @param cache A cache map to prevent duplicate getMethod calls.
         * @throws RemoteException
         */
        private void walkCalls(String szCurIndex, Map results, Object curObject, 
                int nCallOffset, int [] anIndex, int nParamOffset, int nIndexOffset, Map cache) throws RemoteException
        {
            // A null anywhere in the chain ends this branch without producing a value.
            if(curObject==null)
                return;
            // Result keys are bracketed, so "[]" is the single root value and "[3.1]" is an
            // element reached through the array walk.
            if(nCallOffset == m_calls.length)
            {
                // At the end of the walk, save Value
                results.put("[" + szCurIndex + "]", curObject);
                return;
            }
            
            // Execute the next method/field, and get what it returns.
            // The returned value will provide us the new class object for the
            // next call.
            Call call = m_calls[nCallOffset];
            // execute consumes index values for this call's parameters and as many of its array
            // dimensions as remain in anIndex.
            Object ret = call.execute(curObject, anIndex, nParamOffset, nIndexOffset, cache);
            if(ret==null)
                return;
            
            // Update the parameter and index offsets for the next call
            int nNextParamOffset = nParamOffset + call.getParamCount();
            int nNextIndexOffset = nIndexOffset + call.getIndexCount();
            
            // Now with the result, we do one of two things.  If all the calls
            // required array dereferences have been resolved, we simply proceed to
            // the next call. Otherwise, we cycle through the field value array 
            // until all dereferences have been resolved.
            int nNumIndex = call.getIndexCount();            
            // nNumIndex is the number of this call's array dimensions that were not given an index
            // value. For example, with 3 dimensions and 1 value left, 2 dimensions are enumerated.
            if(nIndexOffset <= anIndex.length)
                nNumIndex -= (anIndex.length - nIndexOffset);
            
            // The enumeration into walkArray is what produces multiple map entries for a map
            // field.
            if(nNumIndex<=0)
            {
                // We have all our array indexes resolved, so parameter values
                // are passed to the parent. And the results value is used as
                // the next objects class.
                walkCalls(szCurIndex, results, ret, 
                        nCallOffset+1, anIndex, 
                        nNextParamOffset, nNextIndexOffset,
                        cache);
            }
            else
            {
                // The walk array call goes through every element of the
                // remaining unresolved array dimensions
                walkArray(szCurIndex, results, toObjectArray(ret), nNumIndex, 
                        nCallOffset+1, anIndex, 
                        nNextParamOffset, nNextIndexOffset, cache);
            }    
        }
        
        /**
         * Walks a result array from a method call to find the correct value
         * based on the remaining array indexes to dereference.
         * <br/><b>SecurityDoc:</b> n/a
         * @param szCurIndex The current index string
         * @param results The map to drop the results into
         * @param curObjects The array
         * @param nIndexCnt The number of remaining indexes to dereference
         * @param nCallOffset The next call in the call list
         * @param anIndex The list of reference index values
         * @param nParamOffset The current parameter offset
         * @param nIndexOffset The current index offset
         * @param cache A call cache to prevent duplicate method calls
         * @throws RemoteException
         */
        private void walkArray(String szCurIndex, Map results, Object[] curObjects, int nIndexCnt, 
                int nCallOffset, int [] anIndex, 
                int nParamOffset, int nIndexOffset, Map cache) throws RemoteException
        {
            // Each element gets its position appended to the index key, so a 2-D array yields keys
            // such as "0.0" and "0.1".
            if(curObjects==null)
                return;
            
            // For each value in the array, we either walkCalls or walkArray,
            // based on the current remaining dereference count.  There is
            // a bit of call stack recursion here in order to handle all the
            // references in multiple dimensioned arrays.
            for(int x=0;x<curObjects.length;x++)
            {
                // Update the index string
                String szNextIndex = szCurIndex + (szCurIndex.length()==0 ? "" : ".") + x;
                
                // At the last unresolved dimension, the element becomes the object for the next
                // call. Otherwise the element must itself be an Object[].
                if(nIndexCnt==1)
                {
                    walkCalls(szNextIndex, results, curObjects[x], 
                            nCallOffset, anIndex, 
                            nParamOffset, nIndexOffset, cache);
                }
                else
                {
                    // Inner dimensions still belong to the same call
                    walkArray(szNextIndex, results, toObjectArray(curObjects[x]), nIndexCnt-1,
                            nCallOffset, anIndex,
                            nParamOffset, nIndexOffset, cache);
                }
            }
        }
        
        /**
         * Returns the array as an Object[], boxing the elements of a primitive array.
         */
        private Object[] toObjectArray(Object array)
        {
            if(array==null || array instanceof Object[])
                return (Object[])array;
            Object[] boxed = new Object[Array.getLength(array)];
            for(int i=0;i<boxed.length;i++)
                boxed[i] = Array.get(array, i);
            return boxed;
        }
        
        /** {@inheritDoc} */
        public DataFieldInfo getFieldInfo()
        {
            // We need to create the DataFieldInfo based on the last (or only)
            // Call's return class.  Writes to these values are not supported.
            Class clazz = m_calls[m_calls.length-1].getReturnType();
            // The field name is left empty; it is not filled in anywhere in this class.
            String szName = "";
            // The type is chosen from the innermost component type of the last call, since
            // getReturnType strips arrays. Readable is true whenever there is at least one call.
            if(byte[].class.isAssignableFrom(clazz))
                return new BinaryDataFieldInfo(szName, 0, Integer.MAX_VALUE, m_calls.length>0, false);
            else if(boolean.class.isAssignableFrom(clazz) || Boolean.class.isAssignableFrom(clazz))
                return new EnumDataFieldInfo(szName, Arrays.asList("true","false"), m_calls.length>0, false);
            else if(int.class.isAssignableFrom(clazz) || Number.class.isAssignableFrom(clazz))
                return new IntDataFieldInfo(szName, Integer.MIN_VALUE, Integer.MAX_VALUE, m_calls.length>0, false);
            // Any other return type is exposed as an object of that class.
            return new ObjectDataFieldInfo(szName, clazz, m_calls.length>0, false);
        }
        
    }
    
    /**
     * This is the helper class to reflect getMethods and fields out of the
     * stub classes so the info in the XML field config can be used to 
     * determine what parameters to pass.  Not all the parameters need
     * to be specified, our field indexing supports nested arrays and
     * the parameters can be considered a zero indexed array.  
     * 
     */
    private static class Call
    {
        /** The getMethod to use, if any */
        private Method m_method;
        
        /** The field to use, if any */
        private Field m_field;
        
        /** Number of unresolvable parameter arguments needed 
         * Includes offsets for null parameter values */
        private int m_nParamCnt;
        
        /** Number of array dereferences */
        private int m_nIndexCnt;
        
        /** Parameter values, could be null if a parameter index value
         * is needed from the list of index references */
        private Object[] m_paramValues;
        
        /**
         * Constructor: Creates a Call bean by finding and parsing
         * field names and method calls from the call string in XML.
         * <br/><b>SecurityDoc:</b> n/a
         * @param baseClass The base class to call from
         * @param szCall The field name or method call string
         * @throws ExceptionRequestFailed
         */
        public Call(Class baseClass, String szCall) throws ExceptionRequestFailed
        {
            try
            {
                // Only a trailing ")" marks a method; anything else is looked up as a public field
                // by name.
                if(szCall.endsWith(")"))
                {
                    // Its a method call
                    int nIdx = szCall.lastIndexOf('(');
                    String szParams = szCall.substring(nIdx+1, szCall.length()-1);
                    // "m()" gives one empty parameter, so a bare call matches methods of any
                    // arity.
                    String [] aszParams = szParams.split(",", -1);
                    
                    // aszParams.length will always be >= 1
                    int nReqParams = aszParams.length; 
                    
                    szCall = szCall.substring(0, nIdx);
                    Method[] meths = baseClass.getMethods();
                    for(int x=0;x<meths.length;x++)
                    {
                        // Get a matching method name
                        if(meths[x].getName().equals(szCall))
                        {
                            Class [] params = meths[x].getParameterTypes();
                            int nParamCnt = params.length;
                            
                            // Accept the method if its parameter count matches the
                            // given one, if a single (possibly empty) parameter was
                            // given, or if it takes no parameters
                            if(nReqParams == nParamCnt || nReqParams == 1 || nParamCnt == 0)
                            {
                                // Only methods with numeric parameters are used
                                boolean bMatch = true;
                                for(int y=0;y<params.length;y++)
                                {
                                    // Methods with primitive parameters never match, since int is
                                    // not assignable to Number.
                                    if( !Number.class.isAssignableFrom(params[y]) )
                                        bMatch = false;
                                }
                                if( bMatch && (m_method==null || nParamCnt<m_nParamCnt) )
                                {
                                    m_method = meths[x];
                                    Class [] paramTypes = m_method.getParameterTypes();
                                    m_paramValues = new Object[nParamCnt];
        
                                    // Add in any declared parameter values from szParams
                                    int nSet = 0;
                                    for(int nParamIdx=0;nParamIdx<nParamCnt;nParamIdx++)
                                    {
                                        String szParam = nParamIdx < aszParams.length ? aszParams[nParamIdx].trim() : "";
        
                                        // If the parameter string is missing or empty,
                                        // the array dereferences provide the value.
                                        if(szParam.length()!=0)
                                        {
                                            // The declared literal is fixed into the parameter.
                                            // For example, "get(2,)" fixes the first parameter to
                                            // 2 and leaves the second to come from the field
                                            // index.
                                            m_paramValues[nParamIdx] = convertTo(paramTypes[nParamIdx], Integer.parseInt(szParam));
                                            nSet++;
                                        }
                                    }
                                    // Only the parameters left empty are counted, because those
                                    // are the ones the FieldName index must supply.
                                    m_nParamCnt = nParamCnt - nSet;
                                }
                            }                       
                        }
                    }
                    if(m_method==null)
                    {
                        throw new ExceptionRequestFailed("Could Not Find Method For " + szCall + "() in class " + baseClass.getName());
                    }
                }
                else
                {
                    // Its a field
                    m_field = baseClass.getField(szCall.trim());
                }

                // Count how many array dereferences are allowed, as seen in
                // the return class of either the getMethod or the field.
                Class rawType = (m_field!=null ? m_field.getType() : m_method.getReturnType());
                m_nIndexCnt = 0;
                // Each array level of the return type allows one index dereference. For example,
                // Foo[][] gives 2.
                while(rawType.isArray())
                {
                    m_nIndexCnt++;
                    rawType = rawType.getComponentType();
                }
            }
            catch(Exception e)
            {
                // Any other reflection or parse failure is reported as a generic conversion error.
                if(e instanceof ExceptionRequestFailed)
                    throw (ExceptionRequestFailed)e;
                throw new ExceptionRequestFailed("Error Converting Call: " + baseClass.getName() + "." + szCall);
            }
        }
        
        /**
         * Get the unresolved parameter count
         * <br/><b>SecurityDoc:</b> n/a
         * @return
         */
        public int getParamCount()
        {
            return m_nParamCnt;            
        }
        
        /**
         * Get the number of array references this Call could dereference
         * <br/><b>SecurityDoc:</b> n/a
         * @return
         */
        public int getIndexCount()
        {
            return m_nIndexCnt;            
        }

        /**
         * Execute this call.
         * <br/><b>SecurityDoc:</b> n/a
         * @param base The base class object
         * @param anIndex The list of array index references
         * @param nParamOffset The current parameter offset
         * @param nIndexOffset The current index offset
         * @param cache The call cache
         * @return The return value of the call
         * @throws RemoteException
         */
        public Object execute(Object base, int [] anIndex, int nParamOffset, int nIndexOffset, Map cache) throws RemoteException
        {
            try
            {
                Object ret = null;
                
                // First let's call the getMethod or field.
                if(m_field!=null)
                {
                    // Handle Field Caching
                    CallKey ck = new CallKey(base, m_field, null);
                    if(cache.containsKey(ck))
                        ret = cache.get(ck);
                    else
                    {
                        ret = m_field.get(base);
                        cache.put(ck, ret);
                    }
                }
                else
                {
                    // Diff the arrays to place indexes into the right parameters.
                    // The parameter ordering of the call is from left to right.
                    // If the parameterValue is not null (was defined in the
                    // config file) then it is passed.  Otherwise, the next index
                    // value in the anIndex array is passed.
                    Object [] params = m_paramValues.clone();
                    Class [] paramTypes = m_method.getParameterTypes();
                    int nOff = nParamOffset;
                    for(int x=0; x<m_paramValues.length;x++)
                    {
                        if(m_paramValues[x]==null)
                        {
                            // The unresolved parameters take index values in left-to-right order
                            // starting at nParamOffset.
                            params[x] = convertTo(paramTypes[x], anIndex[nOff++]);
                        }
                    }
                    
                    // Handle Method Caching
                    CallKey ck = new CallKey(base, m_method, params);
                    // Identical base, member and arguments hit the cache within one get, so
                    // repeated stub calls are avoided.
                    if(cache.containsKey(ck))
                        ret = cache.get(ck);
                    else
                    {
                        ret = m_method.invoke(base, params);
                        cache.put(ck, ret);
                    }
                }
                
                // Now, lets execute any necessary array indexes on the return.
                // As an array dereference is performed, the index offset is incremented
                // the next reference.
                int nIndexUsed = 0;
                // Only as many dimensions as there are index values are dereferenced; walkCalls
                // enumerates any that remain.
                while(nIndexOffset < anIndex.length && nIndexUsed<m_nIndexCnt)
                {
                    if(ret==null)
                        return null;
                    int v = anIndex[nIndexOffset++];
                    // An out-of-range index throws, is logged below, and gives null, so that entry
                    // is simply missing.
                    ret = ((Object[])ret)[v];
                    nIndexUsed++;
                }                
                
                return ret;
            }
            catch(Exception e)
            {
                // A RemoteException thrown by the invoked method is passed on,
                // any other error is logged.
                if(e instanceof InvocationTargetException)
                {
                    // A remote failure is rethrown so that get can classify the fault. Any other
                    // error only logs and yields null.
                    if(e.getCause() instanceof RemoteException)
                        throw (RemoteException)e.getCause();
                }
                Trace.logError("AsxrDataSource$Call.execute", "Error Executing Call", e);
            }
            return null;
        }
        
        /**
         * Converts an int to the given class, must be a numeric class.
         * <br/><b>SecurityDoc:</b> n/a
         * @param clazz The class to convert to
         * @param val The int value
         * @return An instance of the class.
         */
        private Object convertTo(Class clazz, int val) throws Exception
        {
            // This needs a String constructor on the target class, which the Number wrappers have,
            // e.g. Integer("5").
            return clazz.getConstructor(new Class[]{String.class}).newInstance(new Object[]{""+val});
        }
        
        /**
         * Get the base class for the return. It will not return arrays,
         * it simple walks down the component types until it gets to the raw
         * base type.  This allows the next call to execute on the right object.
         * <br/><b>SecurityDoc:</b> n/a
         * @return
         */
        public Class getReturnType()
        {
            Class retType = (Class)(m_field!=null ? m_field.getType() : m_method.getReturnType());
            // Array levels are stripped so that the next Call reflects on the element class.
            while(retType.getComponentType()!=null)
                retType = retType.getComponentType();
            return retType;
        }       
    }
    
    /**
     * Key Object for the call cache.  It combines the base object, the
     * reflected method or field and the parameter values, so overloaded
     * methods and calls with different arguments are cached separately.
     */
    private static class CallKey
    {
        private Object m_base;
        private Object m_reflect;
        private Object [] m_params;
        
        public CallKey(Object base, Object reflect, Object [] params)
        {
            m_base = base;
            m_reflect = reflect;
            m_params = params;
        }
        
        public int hashCode()
        {
            // Params are hashed element-wise to stay consistent with the Arrays.equals check in
            // equals.
            int nVal = 0;
            
            if(m_base!=null)
                nVal ^= m_base.hashCode();
            if(m_reflect!=null)
                nVal ^= m_reflect.hashCode();
            if(m_params!=null)
            {
                nVal += m_params.length;
                for(int x=0;x<m_params.length;x++)
                {
                    if(m_params[x]!=null)
                        nVal ^= m_params[x].hashCode();
                }
            }
            
            return nVal;
        }
        
        public boolean equals(Object o)
        {
            // The cast assumes the key is compared only with other CallKeys, as it is in the
            // shared cache.
            CallKey ck = (CallKey)o;
            
            return     Arrays.equals(m_params, ck.m_params) && 
                    (ck.m_base == null      ? m_base == null      : ck.m_base.equals(m_base)) &&
                    (ck.m_reflect == null   ? m_reflect == null   : ck.m_reflect.equals(m_reflect));
        }
    }
}
