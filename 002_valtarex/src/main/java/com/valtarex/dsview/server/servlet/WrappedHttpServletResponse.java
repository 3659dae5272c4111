package com.valtarex.dsview.server.servlet;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that keeps the original character encoding fixed, like the request wrapper of
 * the plug-in web requests.
 */
public class WrappedHttpServletResponse extends HttpServletResponseWrapper {

	public WrappedHttpServletResponse(HttpServletResponse response)
	{
		super(response);
	}

    /**
     * Calls are ignored, so the response encoding stays whatever the container set.
     */
    @Override
    public void setCharacterEncoding(String enc)
    {

    }
}
