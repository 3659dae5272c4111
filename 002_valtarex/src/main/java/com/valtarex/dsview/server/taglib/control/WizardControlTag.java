package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.taglib.FormTag;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * The WizardControlTag generates an entire page of the wizard. The form tag
 * for this wizard does not need a complicated action as all field details are
 * stored in the WizardActionForm. This tag includes the wizard resource and
 * writes the hidden fields used for wizard navigation.
 * <br>
 * This tag should be used in the following method:<br>
 * &lt;page:page title="hopefully localised page title"<br>
 * &lt;control:form&gt;<br>
 *    &lt;control:wizard title="hopefully a localised sub title"/&gt;<br>
 * &lt;/control:form&gt;<br>
 * &lt;/page:page&gt;
 */
public class WizardControlTag extends FormTag
{
   // variables for the page of the wizard
   private String m_szHomeUrl = ".." ;
   private boolean m_bNext = false ;
   private boolean m_bBack = false ;
   private boolean m_bFinish = false ;
   private boolean m_bCancel = false ;
   private String m_szTitle = "" ;
   private Object m_oExistingWizardControl ;
   
   /**
    * Start the tag. Sets up the wizard buttons, includes the wizard resource
    * and writes the hidden navigation fields.
    */
   public int doStartTag() throws JspException
   {
      // The form bean is looked up in the session under the name of the action mapping for this
      // form's action.
      String szAction = ELEvaluator.evaluateString(getActionExpr(), pageContext ) ;
      String szMappingName = ActionServletDSView.findActionMapping(szAction).getName() ;
      WizardActionForm waf = 
         (WizardActionForm)pageContext.getAttribute(szMappingName, PageContext.SESSION_SCOPE) ;
      // on errors only the wizard resource is included
      if( waf.getActionErrors().size() > 0 )
      {
         try
         {
            // With pending errors, only the wizard resource is included and no buttons, hidden
            // fields or form start are written.
            inlineInclude("taglib.control.wizard");
            return EVAL_BODY_INCLUDE;
         }
         catch (Exception ex)
         {
            throw new JspException(ex);
         }
      }
      
      // Home is whatever the request holds, replacing the ".." default and becoming null if the
      // attribute is unset.
      m_szHomeUrl = 
         (String)pageContext.getAttribute("navigation.url",PageContext.REQUEST_SCOPE);
      WizardPage wp = 
         ((WizardActionForm)pageContext.getAttribute(
            ActionServletDSView.findActionMapping(szAction).getName(), 
            PageContext.SESSION_SCOPE )).getPage() ;
      // button flags: 1 back, 2 next, 4 finish, 8 cancel
      m_bBack = (wp.getButtons(waf) & 1 ) != 0 ;
      // The page's button mask decides which buttons appear; a mask of 6 shows next and finish
      // only.
      m_bNext = (wp.getButtons(waf) & 2 ) != 0 ;
      m_bFinish = (wp.getButtons(waf) & 4 ) != 0 ;
      m_bCancel = (wp.getButtons(waf) & 8 ) != 0 ;
      pageContext.getAttribute("wizardControl",
         PageContext.REQUEST_SCOPE);
      // The wizard resource reads this tag through the request attribute, so it is set before the
      // include.
      pageContext.setAttribute("wizardControl", this,
         PageContext.REQUEST_SCOPE);
      try
      {
         inlineInclude("taglib.control.wizard");
      }
      catch (Exception ex)
      {
         throw new JspException(ex);
      }
      
      // The form start tag is written after the wizard resource and before the hidden fields.
      super.doStartTag() ;
      
      // write out the hidden fields for this wizard
      try
      {   
         // wizardNavigation starts empty and wizardPage carries the current page name back with
         // the post.
         pageContext.getOut().write(
            "<input name='wizardNavigation' value='' type='hidden' />") ;
         pageContext.getOut().write("<input name='wizardPage' value='") ;
         pageContext.getOut().write(
            ((WizardActionForm)pageContext.getAttribute(
               ActionServletDSView.findActionMapping(getAction()).getName(), 
               PageContext.SESSION_SCOPE )).getPageName()) ;
         pageContext.getOut().write("' type='hidden' />") ;
      }
      catch (IOException ioe) {}
      // The body is included unbuffered, so it is written straight into the form.
      return EVAL_BODY_INCLUDE;
   }
   
   public String getHome()
   {
      return m_szHomeUrl;
   }
   
   public String getTitle() throws JspException
   {
      return ELEvaluator.evaluateString(m_szTitle, pageContext);
   }
   
   public void setTitle(String szTitle)
   {
      m_szTitle = szTitle;
   }
   
   public boolean getBack()
   {
      return m_bBack;
   }
   
   public boolean getNext()
   {
      return m_bNext;
   }
   public boolean getFinish()
   {
      return m_bFinish ;
   }
   
   public boolean getCancel()
   {
      return m_bCancel ;
   }
   
   /**
    * The resource path comes from the resource bundle and is included through a wrapper writing to
    * the JSP output.
    */
   void inlineInclude(String szResource) throws ServletException, IOException
   {
      pageContext.getRequest().getRequestDispatcher(
         DSViewI18n.getResourceBundle().getString(szResource)).include(
         pageContext.getRequest(),
         new IncludeHttpServletResponseWrapper(pageContext.getOut(),
            (HttpServletResponse)pageContext.getResponse()));
   }
   
   /**
    * Routes included output into the JSP writer so it appears in place, in page order.
    */
   private static class IncludeHttpServletResponseWrapper
      extends HttpServletResponseWrapper
   {
      private PrintWriter m_pw;

      public IncludeHttpServletResponseWrapper(JspWriter jspw,
         HttpServletResponse hsr)
      {
         super(hsr);
         m_pw =
            new PrintWriter(new FilterWriter(jspw)
            {
               // Flush is suppressed so the include cannot commit the JSP output early.
               public void flush()
               {
                  //don't flush
               }
            });
      }

      public PrintWriter getWriter()
      {
         return m_pw;
      }

      public ServletOutputStream getOutputStream()
      {
         // Only the writer is available; an included resource that asks for a byte stream fails.
         throw new IllegalStateException(
            "Can't call getOutputStream on wrapper");
      }
   }
   
   public int doEndTag() throws JspException
   {
      // Restores the previous request attribute, or removes it when none was recorded, before the
      // form end tag runs.
      if (m_oExistingWizardControl == null)
         pageContext.removeAttribute("wizardControl",
            PageContext.REQUEST_SCOPE);
      else
         pageContext.setAttribute("wizardControl",
            m_oExistingWizardControl, PageContext.REQUEST_SCOPE);
      
      return super.doEndTag();
   }
}
