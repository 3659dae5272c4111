/*
 * Declares to the JSP translator one new String scripting variable, literally named var, that
 * becomes visible after the tag's end.
 */
package com.valtarex.dsview.server.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Declares the "var" scripting variable set by URLTag.
 */
public class URLTei
    extends TagExtraInfo
{
    public VariableInfo[] getVariableInfo(TagData data)
    {
        return new VariableInfo[] {
                 new VariableInfo("var", "java.lang.String", true, VariableInfo.AT_END)};
    }
}
