/*
 * Drives multi-page wizards that are defined in an XML file of wizard and page elements. The
 * definitions are reparsed only when the file changes, and each wizard can carry an optional
 * rights rule. On each request execute trims the submitted form fields, validates the current page
 * and asks that page which page comes next. Wizards are keyed by the mapping's attribute and pages
 * by name, while the WizardActionForm carries the current page and any pending errors between
 * requests and is stored in the session. The subclass init hook and each page's init can flag the
 * request as unauthorized or in error through request attributes, and execute checks those flags
 * after each hook. The static helpers build text dumps of request, session, form and object state.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorException;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.validator.Resources;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractWizardAction
extends Action
{
   /**
    * Captures the text between leading and trailing whitespace, and DOTALL lets the lazy group
    * span line breaks, so "  a\nb  " becomes "a\nb".
    */
   private static final Pattern trimPattern = Pattern.compile("^\\s*(.*?)\\s*$", Pattern.DOTALL);

   /**
    * Names of request attributes used as flags; only their presence is tested, and the stored
    * value is never read.
    */
   private static final String ACTION_UNAUTHORIZED_KEY = "_dsview.unauthorized";
   private static final String ACTION_ERROR_KEY = "_dsview.error";

   /**
    * Maps a wizard name to a map of page name to WizardPage, and is replaced as a whole on each
    * reload.
    */
   private HashMap m_hmWizards;
   /**
    * Maps a wizard name to its RightsRule, with entries only for wizards whose rightsRule
    * attribute is non-empty.
    */
   private HashMap m_hmWizardRights;
   /**
    * Time of the last parse attempt, compared with the file's modification time so the XML is
    * parsed again only after it changes.
    */
   private long m_lLastLoad;

   /*
    * Method: loadXml
    *
    * Notes:
    *
    *    Parses the specified file to find wizard and wizard page information.
    *
    * Parameters:
    *
    *    szFile - path of the file to read.
    */
   private void loadXml(String szFile)
   {
      // Any failure, including a parse error, is printed and swallowed, and the maps loaded before
      // stay in use.
      try
      {
         File f = new File(szFile);

         // File.lastModified returns 0 for a missing file, which never exceeds the initial 0, so a
         // missing file is never parsed.
         if (f.lastModified() > m_lLastLoad)
         {
            // Results go into fresh maps that replace the live ones only after the whole document
            // has been read, so a failed parse never leaves half-filled tables.
            HashMap hmWizards = new HashMap();
            HashMap hmWizardRights = new HashMap();

            try
            {
               DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
               Document doc = dbf.newDocumentBuilder().parse(f);

               // Only direct children of the root element named wizard are read, and text, comment
               // and other nodes are skipped.
               NodeList nlWizards = doc.getDocumentElement().getChildNodes();

               for (int x = 0; x < nlWizards.getLength(); ++ x)
               {
                  Node nWizard = nlWizards.item(x);

                  if (nWizard instanceof Element && ((Element) nWizard).getTagName().equals("wizard"))
                  {
                     String szWizName = ((Element) nWizard).getAttribute("name");

                     // See if there are rights for this wizard.

                     String szAuthRule = ((Element) nWizard).getAttribute("rightsRule");

                     // getAttribute yields an empty string when the attribute is absent, so such a
                     // wizard gets no rule and execute lets every request through.
                     if (szAuthRule.length() > 0)
                        hmWizardRights.put(szWizName, new RightsRule(szAuthRule));

                     HashMap hmPages = new HashMap();

                     NodeList nlPages = nWizard.getChildNodes();

                     for (int y = 0; y < nlPages.getLength(); ++ y)
                     {
                        Node nPage = nlPages.item(y);

                        if (nPage instanceof Element && ((Element) nPage).getTagName().equals("page"))
                        {
                           String szClass = ((Element) nPage).getAttribute("class");

                           WizardPage wp = null;

                           if (szClass == null || szClass.equals(""))
                           {
                              // Use the default page class since none was specified.

                              wp = new WizardPage();
                           }
                           else
                           {
                              // Create the specific page class.

                              try { wp = (WizardPage) Class.forName(szClass).newInstance(); } catch(Exception e) { e.printStackTrace(); }
                           }

                           // A page class that fails to load or instantiate is printed and left
                           // out, so its page name has no entry afterwards.
                           if (wp != null)
                           {
                              // The page reads its own element's configuration before it is
                              // registered under the element's name attribute.
                              wp.init((Element) nPage);

                              hmPages.put(((Element) nPage).getAttribute("name"), wp);
                           }
                        }
                     }

                     // A repeated wizard name, like a repeated page name above, replaces the
                     // earlier entry because both are plain map puts.
                     hmWizards.put(szWizName, hmPages);
                  }
               }
            }
            finally
            {
               // Set in finally so that a file which fails to parse is not retried until it is
               // modified again.
               m_lLastLoad = System.currentTimeMillis();
            }

            m_hmWizards = hmWizards;
            m_hmWizardRights = hmWizardRights;
         }
      }
      catch (Exception e) { e.printStackTrace(); }
   }

   /**
    * Returns null when either the wizard or the page name is unknown.
    */
   final WizardPage getWizardPage(String szWizName, String szPageName)
   {
      HashMap hm = (HashMap) m_hmWizards.get(szWizName);

      if (hm != null)
         return ((WizardPage) hm.get(szPageName));

      return null;
   }

   public final ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
   {
      // A missing or empty mapping parameter falls back to the default definitions path.
      String szFile = mapping.getParameter();

      if (szFile == null || szFile.equals(""))
         szFile = "/WEB-INF/wizards.xml";

      // The definitions are read from this fixed context path on every request.
      loadXml(getServlet().getServletContext().getRealPath("/WEB-INF/wizards.xml"));

      // The mapping's attribute serves as the wizard name for the rights lookup, the page tables
      // and the validator key below.
      String szWizName = mapping.getAttribute();

      RightsRule rr = (RightsRule) m_hmWizardRights.get(szWizName);

      // A wizard with a rule that fails forwards to genericError before any form handling.
      if (rr != null)
         if (rr.test() == false)
            return (sendUnauthorized(mapping, request));

      // wizardNavigation is the direction handed to the page, such as WizardPage.NAV_NEXT, and
      // wizardPage names the page that the submitted form came from.
      String dir = request.getParameter("wizardNavigation");
      String szCurPageForm = request.getParameter("wizardPage");

      // This attribute is set only by the recursive call at the end of execute, which replays the
      // request as a move forward from the welcome page.
      if (request.getAttribute("skipWelcomePage") != null)
      {
         dir = WizardPage.NAV_NEXT;
         szCurPageForm = "welcome";
      }

      // Errors left on the form by the previous pass are taken for this request and the form gets
      // an empty list, so each error is reported once.
      String szCurPage = ((WizardActionForm) form).getPageName();
      ActionErrors ae = ((WizardActionForm) form).getActionErrors();
      ((WizardActionForm) form).setActionErrors(new ActionErrors());

      // A form that was never initialised loses any direction and page, which sends the request
      // down the first-visit branch below.
      if (dir == null || szCurPage == null || ((WizardActionForm) form).isInitialized() == false)
      {
         if (((WizardActionForm) form).isInitialized() == false)
            dir = szCurPage = null;

         ((WizardActionForm) form).initialize(mapping, this);
      }

      String szNextPage = null;

      // Trim white space from all the form fields.

      DynaActionForm daf = (DynaActionForm) form;

      // Trimming happens only for a navigation post against a page the form is already on.
      if (dir != null && szCurPage != null && daf != null)
      {
         // A navigation post without a wizardPage parameter is rejected with a required-field
         // error before any field is touched.
         if (szCurPageForm == null || szCurPageForm.length() == 0)
         {
            Trace.logError("AbstractWizardAction:execute", "Error no wizardPage", null);

            ActionErrors myError = new ActionErrors();

            myError.add(ActionErrors.GLOBAL_ERROR,
               new ActionError("errors.required", "wizardPage"));

               saveErrors(request, myError);

               ((WizardActionForm) form).setActionErrors(myError);

               return sendInError(mapping, form);
         }

         // One matcher is reset for each value instead of being created per field.
         Matcher matcher = trimPattern.matcher("");

         // Fields named by the subclass and by the current page keep their exact text, and addAll
         // extends the set that getRawFields returned.
         Set rawFieldSet = getRawFields();

         WizardPage curPage = ((WizardActionForm) form).getPage();

         if (curPage != null)
            rawFieldSet.addAll(curPage.getRawFields());

         Map formMap = daf.getMap();
         Enumeration enumeration = request.getParameterNames();

         while (enumeration.hasMoreElements() == true)
         {
            String szParameterName = (String) enumeration.nextElement();

            // Only request parameters that are also form properties holding a String are trimmed,
            // so " 42 " becomes "42"; arrays and other types keep their values.
            if (rawFieldSet.contains(szParameterName) == false)
               if (formMap.containsKey(szParameterName))
               {
                  Object obj = formMap.get(szParameterName);

                  if (obj instanceof String)
                     formMap.put(szParameterName, matcher.reset((String) obj).replaceFirst("$1"));
               }
         }
      }

      if (dir != null && szCurPage != null)
      {
         // Navigation runs only when the submitted page is the page the form is on; otherwise
         // szNextPage stays null and the current page is shown again.
         if (szCurPageForm.equals(szCurPage))
         {
            HashMap hm = (HashMap) m_hmWizards.get(szWizName);

            if (hm != null)
            {
               WizardPage wp = (WizardPage) hm.get(szCurPage);

               if (wp != null)
               {
                  // Run validations on the form specified by the configuration.

                  ServletContext application = this.getServlet().getServletContext();

                  // The validator form key joins the wizard name, page and direction with dots, so
                  // page address moving next in wizard signup uses "signup.address.next", and its
                  // errors go into ae.
                  Validator validator = Resources.initValidator(
                     mapping.getAttribute() + "." + szCurPage + "." + dir,
                     form, application, request, ae, 0);

                  try
                  {
                     validator.validate();
                  }
                  catch (ValidatorException ve)
                  {
                     Trace.logError("AbstractWizardAction:execute", "Error In Validator", ve);
                     // A failure of the validator itself goes to the failure forward instead of
                     // showing field errors.
                     return sendInError(mapping, form);
                  }

                  // The page's own checks run after the declarative rules and add to the same
                  // list, and navigate is called only if the list is still empty, so any error
                  // keeps the user on this page.
                  wp.validate(dir, request, (WizardActionForm) form, ae);

                  if (ae.size() == 0)
                     szNextPage = wp.navigate(dir, request, (WizardActionForm) form, ae);
               }
               else
                  ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.wizard.page.unknown"));
            }
            else
               ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.wizard.unknown"));
         }
      }
      else
      {
         // Only a request without a direction copies its parameters into the form here, and a
         // population failure is ignored.
         if (dir == null)
         {
            try
            {
                RequestUtils.populate(form, request);
            }
            catch (ServletException se)
            {
            }
         }
         // Errors carried over from an earlier pass are dropped so that the subclass init starts
         // with an empty list.
         ae = new ActionErrors();

         // The subclass may call markUnauthorized or markInError here, and both flags are checked
         // right after.
         init(mapping, form, ae, request);

         if (isUnauthorized(request) == true)
            return sendUnauthorized(mapping, request);

         if (isInError(request) == true)
         {
            saveErrors(request, ae);

            return sendInError(mapping, form);
         }

         // Save this in the session so that the info will persist between pages.

         request.getSession().setAttribute(mapping.getName(), form);

         // A wizard start always opens on the page named welcome.
         szNextPage = "welcome";
      }

      // When navigation produced no page, the form keeps its current page and that page is shown
      // again with the collected errors.
      if (szNextPage != null)
      {
         szCurPage = szNextPage;

         ((WizardActionForm) form).setPageName(szCurPage);
      }

      WizardPage wizardPage = ((WizardActionForm) form).getPage();

      // A page name with no configured page cannot be shown, so it is logged and ends the request
      // with an exception.
      if (wizardPage == null)
      {
         Trace.logError("AbstractWizardAction", "Wizard page not found (" + ((WizardActionForm) form).getPageName() + ").");
         throw new RuntimeException("Wizard Page was not defined for '" + szCurPage + "'.");
      }

      // Page init runs on every display and, like the subclass init, may mark the request
      // unauthorized or in error.
      wizardPage.init(request, (WizardActionForm) form, ae);

      if (isUnauthorized(request) == true)
         return sendUnauthorized(mapping, request);

      if (isInError(request) == true)
      {
         saveErrors(request, ae);

         return sendInError(mapping, form);
      }

      // Remaining errors are saved for the page to show, and the request still forwards to the
      // page normally.
      if (ae.size() > 0)
         this.saveErrors(request, ae);

      // A clean display of the welcome page recurses once with skipWelcomePage set, which replays
      // the request as NAV_NEXT from welcome so the user lands on the next page; the attribute
      // stops a second recursion.
      if (ae.size() == 0 && szCurPage.equals("welcome") && request.getAttribute("skipWelcomePage") == null)
      {
         request.setAttribute("skipWelcomePage", Boolean.TRUE);
         return (execute(mapping, form, request, response));
      }

      // Each page name must also be the name of a forward in the mapping.
      return mapping.findForward(szCurPage);
   }

   /**
    * Names of form fields that are never trimmed; execute adds to the returned set, so it must be
    * mutable.
    */
   public abstract Set getRawFields();

   /**
    * Called on the first-visit path before the welcome page is initialised, and may add errors or
    * call markUnauthorized or markInError.
    */
   public abstract void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request);

   /**
    * Forwards to genericError with a single global unauthorized message, and ignores any errors
    * already collected.
    */
   protected final ActionForward sendUnauthorized(ActionMapping mapping, HttpServletRequest request)
   {
      ActionErrors errors = new ActionErrors();

      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));

      saveErrors(request, errors);

      return mapping.findForward("genericError");
   }

   /**
    * Flags the request with a request attribute that execute checks after each init hook.
    */
   public static final void markUnauthorized(HttpServletRequest request) { request.setAttribute(ACTION_UNAUTHORIZED_KEY, "true"); }
   public static final boolean isUnauthorized(HttpServletRequest request) { return (request.getAttribute(ACTION_UNAUTHORIZED_KEY) != null); }

   /**
    * Prefers the mapping's failed forward and records "failed" as the form's page name, and falls
    * back to genericError when no such forward exists.
    */
   protected final ActionForward sendInError(ActionMapping mapping, ActionForm form)
   {
      ActionForward afFailed = mapping.findForward("failed");

      if (afFailed != null)
      {
         ((WizardActionForm) form).setPageName("failed");

         return afFailed;
      }

      return mapping.findForward("genericError");
   }

   /**
    * Flags the request as failed, in the same way as markUnauthorized.
    */
   public static final void markInError(HttpServletRequest request) { request.setAttribute(ACTION_ERROR_KEY, "true"); }
   public static final boolean isInError(HttpServletRequest request) { return (request.getAttribute(ACTION_ERROR_KEY) != null); }

   /******************************************************************************
    * Method: httpServletRequestData
    *
    * Description:
    *    Returns a string representing the data in an HttpServletRequest.
    *
    * Parameters:
    *    request - the HttpServletRequest
    *
    * Returns:
    *    String representing the data in an HttpServletRequest.
    *
    *******************************************************************************/
   public static final String httpServletRequestData(HttpServletRequest request)
   {
      // Lists each String-named request attribute and then each session attribute, one "name ===
      // value" line per entry; getSession() creates a session when none exists.
      String text = "Request Attributes:\n------------------\n";
      Enumeration attributeNames = request.getAttributeNames();
      while (attributeNames.hasMoreElements())
      {
         Object name = attributeNames.nextElement();
         if (name instanceof String)
         {
            Object value = request.getAttribute((String) name);
            text += "  " + (String) name + " === ";
            if (value != null)
            {
               if (value instanceof String)
                  text += (String) value;
               else
                  text += value.toString();
            }
            else
            {
               text += "<null>";
            }
            text += "\n";
         }
      }

      text += "\nRequest Session Attributes:\n--------------------------\n";
      attributeNames = request.getSession().getAttributeNames();
      while (attributeNames.hasMoreElements())
      {
         Object name = attributeNames.nextElement();
         if (name instanceof String)
         {
            Object value = request.getSession().getAttribute((String) name);
            text += "  " + (String) name + " === ";
            if (value instanceof String)
               text += (String) value;
            else
               text += value.toString();
            text += "\n";
         }
      }

      return text;
   }

   /******************************************************************************
    * Method: dynaActionFormValues
    *
    * Description:
    *    Returns a string representing the values in a DynaActionForm.
    *
    * Parameters:
    *    dynaForm - the DynaActionForm to examine.
    *
    * Returns:
    *    String representing all the values in the DynaActionForm
    *
    *******************************************************************************/
   public static final String dynaActionFormValues(DynaActionForm dynaForm)
   {
      // Writes one "key === value" line for each form property, shows null as <null> and ends with
      // a rule of equals signs.
      Map map = dynaForm.getMap();
      String text = "DynaActionForm values (" + dynaForm.toString() + "):\n";
      text += "-------------------------------------------------------------------------\n";
      Set keys = map.keySet();
      Iterator keyIterator = keys.iterator();
      while(keyIterator.hasNext())
      {
         Object key = keyIterator.next();
         text += (String) key + " === ";
         Object value = map.get(key);
         if (value != null)
         {
            if (value instanceof String)
               text += (String) value;
            else if (value instanceof Integer)
               text += ((Integer) value).toString();
            else
               text += value.toString();
         }
         else
         {
            text += "<null>";
         }
         text += "\n";
      }
      text += "============================================\n";
      return text;
   }

   /******************************************************************************
    * Method: reflectObject
    *
    * Description:
    *    Describes the fields and the no-argument get/is methods of an object
    *    and of its ancestors.
    *
    * Parameters:
    *    mainObj - the object to describe.
    *    header - prefix of every line.
    *    maxAncestorDescribe - number of ancestor classes to describe, -1 for all.
    *    ignoreFields - true to skip the fields.
    *    printData - true to also print the lines to standard output.
    *
    * Returns:
    *    One line for each described field or method.
    *
    *******************************************************************************/
   public static Vector<String> reflectObject(Object mainObj, String header, int maxAncestorDescribe, boolean ignoreFields, boolean printData)
   {
      // getVarType strips array dimensions before the primitive test, so an int[] array yields no
      // lines.
      Vector<String> reflectStrVector = new Vector<String>();
      if (mainObj != null)
      {
         if (! isPrimitive(mainObj.getClass()))
         {
            Class c1 = mainObj.getClass();
            Field f1;
            Method m1;
            // Counts the steps above mainObj's class, and names read from ancestors get a suffix
            // such as "count<Base>".
            int numSupers = 0;

            while (c1 != null)
            {
               // get all fields of object and values:
               java.lang.reflect.Field[] fields = c1.getDeclaredFields();

               for (int i = 0; fields != null && i < fields.length && ! ignoreFields; i++)
               {
                  f1 = fields[i];
                  // setAccessible lets private fields and methods be read and invoked.
                  f1.setAccessible(true);
                  try
                  {
                     Object fieldValue = f1.get(mainObj);
                     String name1 = f1.getName();
                     if (numSupers > 0)
                        name1 += "<" + c1.getSimpleName() + ">";
                     String reflectStr = header + "." + name1 + " === " + (fieldValue != null ? fieldValue.toString() : "<null>");
                     reflectStrVector.add(reflectStr);
                  }
                  catch ( IllegalAccessException iae1 )
                  {
                     iae1.printStackTrace();
                  }
               }

                 // get all methods of class:
               Method[] methods = c1.getDeclaredMethods();

               for (int i = 0; methods != null && i < methods.length; i++)
               {
                  m1 = methods[i];
                  m1.setAccessible(true);
                  Class [] paramTypes = m1.getParameterTypes();

                  try
                  {
                     // getSubstring returns "" unless the name is longer than three characters, so
                     // a method named exactly get is never invoked; only no-argument get and is
                     // methods are called, and their exceptions are printed.
                     if ((paramTypes.length == 0) && (getSubstring(m1.getName(), 0, 3).equals("get")))
                     {
                       Object fieldValue = m1.invoke(mainObj, (Object[])null);
                       String name1 = m1.getName();
                       if (numSupers > 0)
                          name1 += "<" + c1.getSimpleName() + ">";

                       String valueText;
                       if (fieldValue != null)
                          valueText = fieldValue.toString();
                       else
                          valueText = "<null>";

                       String typeText;
                       if (m1.getReturnType() != null)
                          typeText = m1.getReturnType().toString();
                       else
                          typeText = "?";

                       String reflectStr = header + "." + name1 + "() === " + valueText + "   (" + typeText + ")";
                       reflectStrVector.add(reflectStr);
                     }
                     else if ((paramTypes.length == 0) && (getSubstring(m1.getName(), 0, 2).equals("is")))
                     {
                        Object boolValue = m1.invoke(mainObj, (Object[])null);
                        // An is method is reported only when its result is a Boolean.
                        if (boolValue != null && boolValue instanceof Boolean)
                        {
                           String name1 = m1.getName();
                           if (numSupers > 0)
                              name1 += "<" + c1.getSimpleName() + ">";

                           String typeText;
                           if (m1.getReturnType() != null)
                              typeText = m1.getReturnType().toString();
                           else
                              typeText = "?";

                           String reflectStr = header + "." + name1 + "() === " + boolValue.toString() + "   (" + typeText + ")";
                           reflectStrVector.add(reflectStr);
                        }
                     }
                  }
                  catch (IllegalArgumentException iae1)
                  {
                     iae1.printStackTrace();
                  }
                  catch (IllegalAccessException iae1)
                  {
                     iae1.printStackTrace();
                  }
                  catch (InvocationTargetException ite1)
                  {
                     ite1.printStackTrace();
                  }
                  catch (Exception e1)
                  {
                     e1.printStackTrace();
                  }
               }

               // The walk stops at Object or Class, or once numSupers exceeds maxAncestorDescribe,
               // so 1 describes the class and its direct parent and 0 describes the class alone.
               c1 = c1.getSuperclass();
               numSupers++;
               if ((c1.getCanonicalName().equals("java.lang.Object")) ||
                   (c1.getCanonicalName().equals("java.lang.Class")) ||
                   ((maxAncestorDescribe != -1) && (numSupers > maxAncestorDescribe)))
                  c1 = null;
            }
         }
      }

      // The lines are printed only after the full walk, in the order they were collected.
      if (printData)
      {
         Iterator<String> it1 = reflectStrVector.iterator();
         while (it1.hasNext())
         {
            String tmpStr = it1.next();
            System.out.println(tmpStr);
         }
      }
      return reflectStrVector;
   }

   /**
    * Unwraps array types down to the element type, so int[][] gives "int", and null gives "".
    */
   private static String getVarType(Class clazz)
   {
      String typeName = "";
      if (clazz != null)
      {
         while (clazz.isArray())
            clazz = clazz.getComponentType();
         typeName = clazz.getName();
      }
      return typeName;
   }

   private static boolean isPrimitive(Class clazz)
   {
      return isPrimitive(getVarType(clazz));
   }

   /**
    * True only for the eight primitive type names, so boxed types such as java.lang.Integer give
    * false.
    */
   private static boolean isPrimitive(String type)
   {
      boolean result = false;
      if (type.equals("boolean") || type.equals("byte") || type.equals("char") || type.equals("double") ||
          type.equals("float") || type.equals("int") || type.equals("long") || type.equals("short"))
       result = true;

      return result;
   }

   /**
    * Returns "" for a null or empty string or a negative index, and also unless the length exceeds
    * beginIndex plus endIndex, so ("getName", 0, 3) gives "get" but ("get", 0, 3) gives "".
    */
   private static String getSubstring(String s1, int beginIndex, int endIndex)
   {
      String substring = "";
      if (s1 != null && ! s1.equals("") && beginIndex >= 0 && endIndex >= 0)
      {
         int strLength = s1.length();
         if (beginIndex < strLength && beginIndex + endIndex < strLength)
            substring = s1.substring(beginIndex, endIndex);
      }
      return substring;
   }
}
