/*
 * Implements the certificate feature by reading settings from the interface element and building a
 * certificate subject name from a unit's IP address. The set and clear methods have empty bodies,
 * so they return without touching the unit or the connection. init copies the addressOid, ordered
 * and unusedAddress attributes of an authservers child into protected fields that subclasses can
 * read.
 */
package com.valtarex.genericPduPlugin.nmms.certificate;

import com.valtarex.genericPduPlugin.nmms.interfaces.CertificateFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
import java.text.MessageFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Adsap2CertificateSupport implements CertificateFeatureInterface
{

	private static final String TRACE_CONTEXT = "Adsap2CertificateSupport";

	private static final String SUBJECT_NAME_FMT = "CN={0}";
	protected String m_szAddressOid = null;
	protected boolean m_bOrdered = true;
	protected String m_szUnusedAddress = null;

	public void init(Nmm nmm, Element eInterface) throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");
		// grab any parameters
		NodeList nlSupportElements = eInterface.getChildNodes();
		// Only element children are checked, so text and comment nodes between tags are skipped;
		// any element other than authservers makes init fail.
		for(int nIndex=0; nIndex<nlSupportElements.getLength(); nIndex++)
		{
			Node           n                = nlSupportElements.item(nIndex);
			if ( n instanceof Element )
			{
				Element eElement = (Element) n;
				String szTagName = eElement.getTagName();
				if (szTagName.equals("authservers"))
				{
					m_szAddressOid = eElement.getAttribute( "addressOid" );
					// Boolean parsing yields true only for the text true in any case, so a missing
					// ordered attribute (an empty string) turns the default true into false.
					m_bOrdered =  new Boolean((eElement.getAttribute( "ordered" )));
					m_szUnusedAddress = eElement.getAttribute( "unusedAddress" );

				}
				else
					throw( new ExceptionRequestFailed( "Unknown tag: " + szTagName ) );
			}
		}
	}
	public void setCertificate(Unit unit) throws NmmOperationException
	{}
	public void setCertificate(Connection cConn, Unit unit) throws NmmOperationException
	{}
	public void clearCertificate(Unit unit) throws NmmOperationException
	{}
	public void clearCertificate(Connection cConn, Unit unit)  throws NmmOperationException
	{}
	protected String createSubjectName(Unit unit)
	{
		try
		{
			return MessageFormat.format(new String(SUBJECT_NAME_FMT), unit.getIpAddress());
		}
		catch (Exception e)
		{
			return MessageFormat.format(new String(SUBJECT_NAME_FMT), "Unknown Host");
		}
		
	}
}
