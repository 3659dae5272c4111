package com.valtarex.dsview.server.service.delegate;

import java.util.EventListener;

/**
 * Listener for finished delegate results; implementations receive a ResultEvent whose source is
 * the delegate context.
 */
public interface InterfaceDelegateResultL extends EventListener
{
	/**
	 * resultReportedEvent gets called to indicate that a delegate has sent
	 * its response (result) info to the delegate service.  Listeners of this
	 * event are interested in the assembled result.
	 * 
	 * <br><br><b>PRECONDITIONS:</b> none
	 * 
	 * @param re information related to the event
	 */
	public void resultReportedEvent(ResultEvent re);
}
