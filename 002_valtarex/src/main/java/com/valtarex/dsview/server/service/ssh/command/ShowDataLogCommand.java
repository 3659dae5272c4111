/*
 * Handles the 'r' escape command, which prints the end of a data log to the client. Once the
 * rights checker allows it, the resolver picks a syslog file record. The file is then fetched over
 * HTTPS from this same server at localhost, through the Struts action forward named
 * getRemoteDataLogFile, with the request signed by the server's certificate. LastLineExtractor
 * cuts the response to its last 30 lines. I/O and database failures are logged and shown to the
 * client as a message, and the command returns DONE for 'r' and ABORT for any other byte.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.struts.action.ActionForward;

public class ShowDataLogCommand implements Command
{

    /**
     * Number of trailing lines shown to the client.
     */
    private static final int MAX_LINE_HISTORY_COUNT = 30;
    /**
     * 16 KiB, sent negated as the seek value in the request query.
     */
    private static final int MAX_HISTORY_BYTE_COUNT = 1024 * 16;
    private final LastLineExtractor lastLineExtractor = new LastLineExtractor();
    private final PrintStream printStream;
    private final SshPassthroughtMessages messages;
    private final SyslogFileRecordResolver resolver;
    private final DataLoggingRightsChecker rightsChecker;

    public ShowDataLogCommand( PrintStream printStream, SshPassthroughtMessages messages,
            SyslogFileRecordResolver resolver, DataLoggingRightsChecker rightsChecker )
    {
        this.printStream = printStream;
        this.messages = messages;
        this.resolver = resolver;
        this.rightsChecker = rightsChecker;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.service.ssh.command.Command#parseCommand(byte)
     */
    public CommandState parseCommand( byte code )
    {

        CommandState commandState = CommandState.ABORT;
        if( 'r' == code )
        {

            // A denied check has already printed the no-rights message, so the command still
            // returns DONE without printing a log.
            if( validateAccessRights() )
            {
                String dataLog = retreiveDataLog();
                printStream.print( dataLog );
            }
            commandState = CommandState.DONE;

        }

        return commandState;
    }


    private boolean validateAccessRights()
    {

        boolean testResult = rightsChecker.hasAccessRights();

        if( !testResult )
        {
            printStream.print( messages.getNoRightsToDataLog() + " " + messages.getEndOfMessageMarker() );
        }
        return testResult;

    }

    private String retreiveDataLog()
    {
        // Starts as the failure text, so any caught exception below leaves it as the answer.
        String result = messages.getFailedToRetreiveDataLogMessage();

        try
        {

            SyslogFileRecord record = resolver.resolveSyslogFileRecord();
            if( record != null )
            {
                // On success the end marker comes before the log text, whereas the other outcomes
                // put it after their message.
                result = messages.getEndOfMessageMarker() + downloadLastLines( record );
            }
            else
            {
                result = messages.getNoDatalogsAvailable() + messages.getEndOfMessageMarker();
            }

        }
        catch( MalformedURLException e )
        {
            // new URL(...
            Trace.logError("ShowDataLogCommand", "retreiveDataLog", e);
        }
        catch( IOException e )
        {
            // MalformedURLException, caught above, is a subclass of IOException and must be caught
            // first to compile; both cases only log and keep the failure text.
            Trace.logError("ShowDataLogCommand", "retreiveDataLog", e);
        }
        catch( SQLException e )
        {
            Trace.logError("ShowDataLogCommand", "retreiveDataLog", e);
        }

        return result;
    }

    private String downloadLastLines( SyslogFileRecord record ) throws IOException, SQLException
    {

        InputStream recordInputStream = null;

        // The connection is built before the try, so if resolveURL throws there is no stream to
        // close.
        HttpsURLConnection connection = resolveURL( record );

        try
        {
            connection.setHostnameVerifier( new TrustAllHostnameVerifier() );
            recordInputStream = connection.getInputStream();
            return lastLineExtractor.readLastLines( recordInputStream, MAX_LINE_HISTORY_COUNT );

        }
        finally
        {
            // The stream is null when getInputStream threw; a failure while closing is ignored so
            // it cannot replace the result or the original exception.
            if( recordInputStream != null )
            {

                try
                {
                    recordInputStream.close();
                }
                catch( Exception ex )
                { /* ignore exception on closing resources */
                }
            }
        }
    }

    private HttpsURLConnection resolveURL( SyslogFileRecord record ) throws IOException, SQLException
    {
        // get the remote data log file from this server
        ActionForward actionForward = ActionServletDSView.findActionForward( "getRemoteDataLogFile" );
        DSViewServer dsvsThisServer = DSViewServer.getThisServer();
        int port = dsvsThisServer.getPort();

        URL actionURL = new URL( "https", "localhost", port, new StringBuilder().append( "/dsview" )
                .append( actionForward.getPath() ).append( "?recordOid=" ).append( record.getOid() ).append( "&" )
                .append( "seek=" ).append( Integer.toString( -MAX_HISTORY_BYTE_COUNT ) ).toString() );
        HttpsURLConnection connection = (HttpsURLConnection) actionURL.openConnection();

        // The request is signed with this server's own X.509 certificate before any data is read
        // from it.
        DSViewServerAuthentication.sign( connection, dsvsThisServer.getCertificate().getX509Certificate() );

        return connection;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.ssh.command.Command#reset()
     */
    public void reset()
    {

    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier
    {

        public boolean verify( String hostname, SSLSession session )
        {
            return true;
        }
    }

}
