package com.valtarex.dsview.server.service.dialup;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Drains a process stream into a Writer on its own thread, starting an EventProcessor for chunks
 * that begin like otp or event messages.
 */
class InputWaiter implements Runnable {
	private InputStreamReader in;
	private Writer out;

	InputWaiter(InputStream in) {
		this.in = new InputStreamReader(in);
		this.out = new StringWriter();
	}

	InputWaiter(InputStream in, Writer out) {
		this.in = new InputStreamReader(in);
		if (out != null)
		{
			this.out = out;
		}
		else
		{
			this.out = new StringWriter();
		}
	}

	/**
	 * Get a string response from this input waiter.
	 * 
	 * @return a string representation the response.
	 * @throws IllegalStateException
	 *             if this input waiter is not outputting to a StringWriter (an
	 *             instance might not be using a StringWriter if an external
	 *             Writer was passed to this instance).
	 */
	String getResponse() {
		if (out instanceof StringWriter) {
			StringWriter sw = (StringWriter) out;
			return sw.toString();
		}
		throw new IllegalStateException("output going to an external Writer object");
	}

	/**
	 * Run from a thread. Spins reading from the stream until no more data is
	 * available. Each chunk of data is written into the output Writer.
	 */
	@Override
	public void run() {
		String str = "";
		
		try {
			int n;
			char[] buffer = new char[512];
			//check each chunk read to see if it is an otp or event message
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				// Builds the string from only the characters read in this chunk.
				str = new String(buffer, 0, n); 
				if (str.startsWith("type=otp&") || str.startsWith("type=event&")
				) {
					//This must be an otp or event message, process it on its own thread
					new EventProcessor(str);					
				}					
			}					
		} catch (IOException ex) {
			Trace.logInfo("InputWaiter:run", "error reading input stream");
		}				
		

	}
	
	/**
	 * Starts itself from its constructor, so creating an instance is enough to run it.
	 */
	private class EventProcessor extends Thread {
		
		private String evt;
		
		EventProcessor(String info) {
			evt = info;
			this.start();  
		
		}

		@Override
		public void run() {
			// The chunk must contain "_OTPSTOP_", or indexOf returns -1 and substring throws,
			// ending this thread only.
			String otpreq = evt.substring(0, evt.indexOf("_OTPSTOP_"));
			Trace.logInfo("InputWaiter:EventProcessor:run", "-------------------------------------------------------------------------");
			Trace.logInfo("InputWaiter:EventProcessor:run", "---  EVENT DETECTED: " + otpreq);
			Trace.logInfo("InputWaiter:EventProcessor:run", "-------------------------------------------------------------------------");
			
			DialupService.getInstance().requestHandler(otpreq);
				
		}		
	}
	
}
