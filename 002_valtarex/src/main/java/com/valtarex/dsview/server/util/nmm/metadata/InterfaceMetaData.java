package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class used to represent the interface element.
 */
class InterfaceMetaData
{
    private static final String TRACE_CONTEXT = "InterfaceMetaData";

    private String                      m_szName;
    private long                        m_nTimeout;
    private Map                         m_mapMethod;

    public InterfaceMetaData(Element elem) throws ExceptionConstructorFailed
    {	
        // -1 means no timeout was given, either for the interface or, in getMethodTimeout, for a
        // method.
        m_nTimeout = -1;
        m_mapMethod = new HashMap();

        m_szName = elem.getAttribute("name");
        if(m_szName == null || m_szName.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(elem, "name");		  
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
                  
        //Check if a timeout value is provided.
        String szTimeout = elem.getAttribute("timeout");
        try
        {
            // An absent or empty timeout attribute keeps -1. Any other non-numeric value fails
            // construction.
            if(szTimeout.length() > 0)
            {
                m_nTimeout = Long.parseLong(szTimeout);
            }
        }
        catch(NumberFormatException nf)
        {
            String szMsg = "The timeout attribute must be a number";
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, nf);
            throw new ExceptionConstructorFailed(szMsg, nf);
        }

        //Read all the methods and their timeouts.
        Node aNode;
        MethodMetaData aMethod;
        NodeList children = elem.getChildNodes();
        for(int size=0; children!=null && size<children.getLength(); ++size)
        {
            aNode = children.item(size);
            // Only method children are read, and others are ignored. A repeated method name keeps
            // the last timeout.
            if((aNode instanceof Element) && aNode.getNodeName().equals("method"))
            {
                aMethod= new MethodMetaData((Element)aNode);
                if(aMethod != null)
                {
                    m_mapMethod.put(aMethod.getName(), new Long(aMethod.getTimeout()));
                }
            }
        }
    }

    String getName(){return m_szName;}
    long getTimeout(){return m_nTimeout;}

    /**
     * Get the timeout for a particular method. The format of the method can
     * be the class name/method name (e.g. SerialPort.setBaud) or only the method name
     * (setBaud).
     * @param method The method name
     * @return The timeout value or -1 if not specified.
     */
    long getMethodTimeout(String method)
    {
        long nTimeout = -1;
        String szMethod = method;
		  
        //extract the method name if we were provided a class name too.
        int index = szMethod.lastIndexOf(".");
        if(index > -1)
        {
            // Extract the method name from the class name. For example,
            // className.methodName We need only methodName.
            szMethod = method.substring(index + 1);
        }

        //Try to get the timeout for this method.
        Long methodTimeout = (Long)m_mapMethod.get(szMethod);
        if(methodTimeout != null)
        {
            nTimeout = methodTimeout.longValue();
        }
        return nTimeout;
    }

    /**
     * Indicates if the method is supported by the interface or not.
     * @param method The method name
     * @return <code>true</code> if the method is supported or <code>false</code> if not.
     */
    boolean isMethodSupported(String method)
    {
        String szMethod = method;
		  
        //extract the method name if we were provided a class name too.
        int index = szMethod.lastIndexOf(".");
        if(index > -1)
        {
            // Extract the method name from the class name. For example,
            // className.methodName We need only methodName.
            szMethod = method.substring(index + 1);
        }
        return m_mapMethod.containsKey(szMethod);		  
    }
}
