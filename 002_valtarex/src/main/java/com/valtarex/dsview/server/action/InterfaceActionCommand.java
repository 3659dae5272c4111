/*
 * Declares one command callback that takes a Struts mapping, form, request, error list and viewer
 * Settings, and reports failure by throwing ExceptionRequestFailed.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public interface InterfaceActionCommand
{   
   public void execCommand(ActionMapping mapping, ActionForm form, HttpServletRequest request, ActionErrors errors, Settings viewerSettings) throws ExceptionRequestFailed;
}
