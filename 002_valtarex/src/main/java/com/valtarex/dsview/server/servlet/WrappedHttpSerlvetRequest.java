/*
 * Request wrapper that delegates everything to the wrapped request except setCharacterEncoding.
 */
package com.valtarex.dsview.server.servlet;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WrappedHttpSerlvetRequest extends HttpServletRequestWrapper {
	
	
	public WrappedHttpSerlvetRequest(HttpServletRequest request) 
	{
		super(request);
	}
	
	public void setRequest()
	{
		
	}
    /**
     * Calls here change nothing, so the encoding reported stays whatever the wrapped request
     * already has.
     */
    @Override
    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException
    {
    	
    }
    
    
}
