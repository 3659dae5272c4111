/*
 * Registers this server as the alert destination on a unit through an IPMI proxy. enroll picks the
 * local address that reaches the unit, takes the server's port, builds credentials from stored
 * certificates and retries the call a few times. Every exception inside enroll is logged and
 * swallowed, so this step never triggers a rollback in the enrollment sequence. deenroll does
 * nothing.
 */
package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.protocols.asxr.AsxrCredentials;

import java.net.Socket;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.apache.axis.types.UnsignedShort;

public class DsiTrapDestinationOperation implements EnrollmentOperationInterface
{
	private static final String TRACE_CONTEXT = "DsiTrapDestinationOperation";

	public DsiTrapDestinationOperation()
	{
	}
	
	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties properties)
		throws NmmOperationException
	{
		Trace.logInfo( TRACE_CONTEXT, "Performing enroll() of operation." );
		
		try
		{
			
			DSViewServer server = DSViewServer.getThisServer();
			
			String szAddress = null;
			Socket sock = null;
			try
			{
				// Connecting to the unit and reading the socket's local end gives the address of
				// the interface that routes to it. If the connection fails with a SocketException,
				// the server's own host address is used instead.
				sock = new Socket(unit.getIpAddress(), 3502);
				szAddress = sock.getLocalAddress().getHostAddress();
			}
			catch (SocketException se)
			{
				//Cannot open socket.  Just use DSView's IP Address
				szAddress = DSViewServer.getThisServerHost().getHostAddress();
			}
			finally
			{
				// If the socket was never opened, sock is null and the close attempt fails inside
				// this catch, which leaves the chosen address unchanged.
				try
				{
					sock.close();
				}
				catch (Exception e)
				{
					//ignored
				}
			}
			
			//determine application port
			int nPort = server.getPort();
			
			// The certificate with no owner is taken as the system certificate. Without it no
			// destination is set, and enroll returns normally.
			Certificate dsviewSysCert = Certificate.findByOwner(tzm, (DSViewServer)null);
			if (dsviewSysCert == null)
			{
				Trace.logInfo("DsiTrapDestinationOperation.enroll", "No System Certificate Found");
				return;
			}
			
			Certificate unitCert = unit.getCertificate(tzm);
			if (unitCert == null)
			{
				Trace.logInfo("DsiTrapDestinationOperation.enroll", "No Unit Certificate Found for " + unit);
			}
			
			AsxrCredentials cred;
			// With a unit certificate, the system certificate's key and chain authenticate against
			// it. Otherwise the global system key and certificate are paired with the global
			// appliance certificate.
			if (unitCert != null)
			{
			    cred = new AsxrCredentials(unit.getIpAddress(), 
						   dsviewSysCert.getPrivateKey(),
						   dsviewSysCert.getX509CertificateChain(),
						   new X509Certificate[] {unitCert.getX509Certificate()});
			}
			else
			{
			    cred = new AsxrCredentials(unit.getIpAddress(), 
						   DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey(),
						   new X509Certificate[] {DSViewGlobalCertificates.getGlobalDSViewSystemCertificate()},
						   new X509Certificate[] {DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate()});
			}
			
			//Submit the request to DSI; if DSI fails to respond (RemoteException),
			//retry the request a given number of times, sleeping between attempts
			final int MAX_RETRIES = 5;
			final int SLEEP_TIME = 1000;
			// Up to five attempts are made. Each RemoteException is followed by a one-second
			// sleep, even after the last try, so five failures take about five seconds, and then
			// enroll returns without error.
			for(int i = 0; i < MAX_RETRIES; i++)
			{
				Trace.logInfo( TRACE_CONTEXT, "Setting LAN Alert Destination. Try " + i);
				try
				{
					IPMIProxy ipmiProxy = IPMIHelper.getProxy(cred);
		
					ipmiProxy.setLanAlertDestination(szAddress, new UnsignedShort(nPort));
					
					//No RemoteException was raised when making the call to the web service.  Return now
					return;
				}
				catch (RemoteException re)
				{
					//Log the error and sleep, allowing DSI to restart its web service
					Trace.logError( TRACE_CONTEXT, "RemoteException error while calling setLanAlertDestination", re);
				}
				
				try
				{
					Trace.logError(TRACE_CONTEXT, "Sleeping to allow DSI to restart web service");
					Thread.sleep(SLEEP_TIME);
				}
				catch(InterruptedException ie)
				{
					//nothing to do at this point
				}
			}
		}
		catch ( Exception exception )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to configure trap destination", exception );
		}
	}
	
	public void deenroll(TransactionManager tzm, Unit unit, Properties properties)
		throws NmmOperationException
	{
		Trace.logInfo( TRACE_CONTEXT, "No deenroll() operation to perform." );
	}
}
