/*
 * Renders one HTML form control for an AMP value held on the current form bean. The control
 * depends on the value's field info (enumeration, integer range, string or other) and on the
 * requested type attribute. doStartTag finds the bean, reads the AmpValue at the property and
 * passes it to one of the output helpers. When the requested type cannot represent the field, it
 * logs an error and falls back to the field's natural control: a select for enumerations, a
 * spinner for integer ranges, a text input otherwise. Every control posts under the name property
 * + ".value", where the property comes from this tag or from an enclosing AmpFieldTag.
 */
package com.valtarex.dsview.server.amp.taglib;

import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.IntDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.IpAddrDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.StringDataFieldInfo;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.taglib.control.SpinNumberControlTag;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.taglib.html.Constants;
import org.apache.struts.util.ResponseUtils;

/**
 * Renders an input control for an AMP value, choosing the control from
 * the field's data type and the requested type.
 */
public class AmpInputTag extends TagSupport
{
    /**
     * Largest option count drawn as radio buttons; above it a radio request falls back to a select
     * for enumerations or a spinner for integers.
     */
    private static final int MAX_RADIO_OPTIONS = 6;
    /**
     * Largest integer range turned into a select list; for example bounds 1..100 give 100 options
     * and a select, while 0..100 give 101 and fall back to a spinner.
     */
    private static final int MAX_SELECT_OPTIONS = 100;

    /**
     * Used when there is no form bean or the property yields no AmpValue, so the
     * StringDataFieldInfo branch applies and the value stays null.
     */
    private static final DataFieldInfo DEFAULT_DATA_FIELD_INFO =
        new StringDataFieldInfo("", 0, Integer.MAX_VALUE, true, true, 16);


    private String m_szProperty;
    /**
     * An empty type means no preference, and every branch renders its default control without
     * logging; a null type would fail at the first equalsIgnoreCase call in doStartTag.
     */
    private String m_szType = "";
    /**
     * The output helpers write a change or click handler attribute only when getOnChange returns
     * non-null.
     */
    private String m_szOnChange = null;
    /**
     * Evaluated as an EL boolean defaulting to false, and ORed with the field's read-only state in
     * doStartTag.
     */
    private String m_szDisabled;

    /**
     * Must equal one of the field's two values for a checkbox to be drawn; otherwise doStartTag
     * falls back to a select.
     */
    private String m_szChecked = "";

    /**
     * Returns the Type
     *
     * @return szType
     */
    public String getType()
    {
        return m_szType;
    }

    /**
     * Sets the type
     *
     * @param szType
     */
    public void setType(String szType)
    {
        m_szType = szType;
    }

    /**
     * Resolves and Returns the Change Event Handler
     *
     * @return szOnChange
     */
    public String getOnChange()
        throws JspException
    {
        // Evaluated on every call, so each output helper resolves the expression at the moment it
        // writes the attribute.
        return ELEvaluator.evaluateString(m_szOnChange, pageContext);
    }

    /**
     * Sets the Change Event Handler
     *
     * @param szOnChange
     */
    public void setOnChange(String szOnChange)
    {
        m_szOnChange = szOnChange;
    }

    /**
     * Resolves and Returns the value of the property that is to be considered 'checked' or 'on'
     *
     * @return szChecked
     */
    public String getChecked()
         throws JspException
    {
        return ELEvaluator.evaluateString(m_szChecked, pageContext);
    }

    /**
     * Sets the value of the property that is considered to be checked; the
     * other value is considered to be unchecked. Presumes two values.
     *
     * @param szChecked
     */
    public void setChecked(String szChecked)
    {
        m_szChecked = szChecked;
    }

    /**
     * Returns the disabled value.
     *
     * @return szDisabled
     */
    public String getDisabled()
    {
        return m_szDisabled;
    }

    /**
     * Sets the disable value.
     *
     * @param szDisabled
     */
    public void setDisabled(String szDisabled)
    {
        m_szDisabled = szDisabled;
    }


    /**
     * Resolves and Returns the Name of the Property
     */
    public String getProperty()
         throws JspException
    {
        // An explicit property takes precedence over one inherited from an enclosing field tag.
        if(m_szProperty != null)
        {
            return ELEvaluator.evaluateString(m_szProperty, pageContext);
        }

        // The nearest enclosing AmpFieldTag supplies the property, so several inputs nested in one
        // field share it.
        AmpFieldTag aft
            = (AmpFieldTag)findAncestorWithClass(this, AmpFieldTag.class);

        if(aft != null)
        {
            return aft.getProperty();
        }

        // With neither source available no control can be named, so rendering stops with an
        // exception.
        throw new JspException("property not set on AmpInputTag, nor was Tag nested in AmpFieldTag");
    }

    /**
     * Sets the Name of the Property
     */
    public void setProperty(String szProperty)
    {
        m_szProperty = szProperty;
    }

    /**
     * Resolves the AmpValue and the disabled state, then dispatches on field type and requested
     * type; write failures are rethrown as JspException, and the body is never evaluated.
     */
    public int doStartTag() throws JspException
    {
        Object value = null;
        DataFieldInfo dfi = DEFAULT_DATA_FIELD_INFO;

        Object bean
            = pageContext.findAttribute(Constants.BEAN_KEY);

        // Dynamic form properties are read through the form's map so that the property path
        // resolves against them.
        if(bean instanceof DynaActionForm)
        {
            bean = ((DynaActionForm)bean).getMap();
        }

        AmpValue av = null;

        if(bean != null)
        {
            CachingBeanWrapper cbw = new CachingBeanWrapper(bean, DSViewI18n.getCollator());
            // The property must resolve to an AmpValue or null; any other object makes this cast
            // throw ClassCastException.
            av = (AmpValue)cbw.get(getProperty());
        }

        if(av != null)
        {
            // an unset IP address is shown as empty instead of "0.0.0.0"
            dfi = av.getInfo();
            value = av.getValue();
            if( (dfi instanceof IpAddrDataFieldInfo) &&
                (value == null || ("" + value).equals("0.0.0.0")) )
            {
                value = "";
            }
        }

        // For example, a writeable field with disabled="${true}" is disabled, and a read-only
        // field is disabled whatever the attribute says.
        boolean bDisabled
            = !dfi.isWriteable()
              || ELEvaluator.evaluateBoolean(m_szDisabled, pageContext, false);

        String szName = dfi.getName();
        String szType = getType();
        try
        {
            if(dfi instanceof EnumDataFieldInfo)
            {
                Set setOfValues = ((EnumDataFieldInfo)dfi).getValues();

                // A checkbox needs exactly two options, one of which equals the checked value;
                // every other case falls back to a select.
                if(szType.equalsIgnoreCase("checkbox"))
                {
                    if(setOfValues.size() == 2)
                    {
                        String szChecked = getChecked();
                        if(setOfValues.contains(szChecked))
                        {
                            outputCheckbox(setOfValues, bDisabled, value);
                        }
                        else
                        {
                            Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Select to Checkbox. No Option with value: " + szChecked);
                            outputSelect(setOfValues, true, szName, bDisabled, value);
                        }
                    }
                    else
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Select to Checkbox. Options were not equal to two: " + setOfValues.size());
                        outputSelect(setOfValues, true, szName, bDisabled, value);
                    }
                }
                else if(szType.equalsIgnoreCase("radio"))
                {
                    if(setOfValues.size() <= MAX_RADIO_OPTIONS)
                    {
                        outputRadio(setOfValues, true, bDisabled, value);
                    }
                    else
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Select to Radio. Too many options: " + setOfValues.size());
                        outputSelect(setOfValues, true, szName, bDisabled, value);
                    }
                }
                else if(szType.equalsIgnoreCase("text"))
                {
                    // A disabled enumeration shown as text displays the localized label of its
                    // current value, for example key "data.symbols.mode.auto" for property
                    // "unit.mode" and value "auto", in an input sized to the label's length.
                    if(bDisabled)
                    {
                        szName.replaceAll("\\[.*\\]", "");
                        String szResource;
                        szResource = "data.symbols." + getPropertyName() + "." +  value;
                        try
                        {
                            szResource = DSViewI18n.getResourceBundle().getString(szResource);
                        }
                        catch (MissingResourceException mre)
                        {
                            // A missing resource displays the key wrapped in "???" so the gap is
                            // visible on the page.
                            szResource = "???" + szResource + "???";
                        }
                        outputText(szResource.length(), true, szResource);
                    }
                    else
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Select to Text. Field Not Disabled.");
                        outputSelect(setOfValues, true, szName, bDisabled, value);
                    }
                }
                else if(szType.equalsIgnoreCase("label"))
                {
                    szName.replaceAll("\\[.*\\]", "");
                    String szResource;
                    szResource = "data.symbols." + getPropertyName() + "." + value;
                    try
                    {
                        szResource = DSViewI18n.getResourceBundle().getString(szResource);
                    }
                    catch (MissingResourceException mre)
                    {
                        szResource = "???" + szResource + "???";
                    }
                    // A label writes only the localized text, so nothing for this property is
                    // posted with the form.
                    outputLabel(szResource);
                }
                else if(szType.equalsIgnoreCase("hidden"))
                {
                    outputHidden(value);
                }
                else
                {
                    // "select" and the empty type both land here; only unrecognized non-empty
                    // types are logged.
                    if(!szType.equalsIgnoreCase("select") && !szType.equals(""))
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Cannot Coerce Select to " + szType);
                    }
                    outputSelect(setOfValues, true, szName, bDisabled, value);
                }
            }
            else if(dfi instanceof IntDataFieldInfo)
            {
                // Both bounds are inclusive, so the option count is nMax - nMin + 1.
                int nMin = ((IntDataFieldInfo)dfi).getLowerBound();
                int nMax = ((IntDataFieldInfo)dfi).getUpperBound();
                if(szType.equalsIgnoreCase("checkbox"))
                {
                    // For example, bounds 0..1 give exactly two values, "0" and "1".
                    if(nMax-nMin+1 == 2)
                    {
                        String szChecked = getChecked();
                        // Values are stored as strings so they can be compared with the checked
                        // attribute and with the posted string.
                        HashSet setOfValues = new HashSet();
                        setOfValues.add(nMin+"");
                        setOfValues.add(nMax+"");
                        if(setOfValues.contains(szChecked))
                        {
                            outputCheckbox(setOfValues, bDisabled, value);
                        }
                        else
                        {
                            Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Spinner to Checkbox. No Option with value: " + szChecked);
                            outputSelect(setOfValues, true, szName, bDisabled, value);
                        }
                    }
                    else
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Select to Checkbox. Range was not equal to two: " + (nMax-nMin+1));
                        outputSpinner(nMin, nMax, bDisabled);
                    }
                }
                else if(szType.equalsIgnoreCase("radio"))
                {
                    if(nMax-nMin+1 <= MAX_RADIO_OPTIONS)
                    {
                        // Every integer in the range becomes an option key; resources are off, so
                        // each option's label is the number itself.
                        HashSet hs = new HashSet();
                        for(int x = nMin; x <= nMax; x++)
                        {
                            hs.add(x+"");
                        }
                        outputRadio(hs, false, bDisabled, value);
                    }
                    else
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Spinner to Radio. Too many options: " + (nMax-nMin+1));
                        outputSpinner(nMin, nMax, bDisabled);
                    }
                }
                else if(szType.equalsIgnoreCase("select"))
                {
                    if(nMax-nMin+1 <= MAX_SELECT_OPTIONS)
                    {
                        HashSet hs = new HashSet();
                        for(int x = nMin; x <= nMax; x++)
                        {
                            hs.add(x+"");
                        }
                        outputSelect(hs, false, szName, bDisabled, value);
                    }
                    else
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Could Not Coerce Spinner to Select. Too many options: " + (nMax-nMin+1));
                        outputSpinner(nMin, nMax, bDisabled);
                    }
                }
                else if(szType.equalsIgnoreCase("text"))
                {
                    // A length of 32 selects the narrower text input width.
                    outputText(32, bDisabled, value);
                }
                else if(szType.equalsIgnoreCase("label"))
                {
                    outputLabel(value);
                }
                else if(szType.equalsIgnoreCase("hidden"))
                {
                    outputHidden(value);
                }
                else
                {
                    if(!szType.equalsIgnoreCase("spinner") && !szType.equals(""))
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Cannot Coerce Spinner to " + szType);
                    }
                    outputSpinner(nMin, nMax, bDisabled);
                }
            }
            else if(dfi instanceof StringDataFieldInfo)
            {
                if(szType.equalsIgnoreCase("label"))
                {
                    outputLabel(value);
                }
                else
                {
                    // String fields have no hidden variant, so a "hidden" request is logged and
                    // rendered as a text input here.
                    if(!szType.equalsIgnoreCase("text") && !szType.equals(""))
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Cannot Coerce Text to " + szType);
                    }
                    // The field's upper bound only chooses the display width in outputText: 64 or
                    // less gives size 32, more gives 64.
                    int nMax = ((StringDataFieldInfo)dfi).getUpperBound();
                    outputText(nMax, bDisabled, value);
                }

            }
            else
            {
                // Covers every other field type, including IP addresses, with a plain text input
                // as the default.
                if(szType.equalsIgnoreCase("label"))
                {
                    outputLabel(value);
                }
                else if(szType.equalsIgnoreCase("hidden"))
                {
                    outputHidden(value);
                }
                else
                {
                    if(!szType.equalsIgnoreCase("text") && !szType.equals(""))
                    {
                        Trace.logError("AmpInputTag:doStartTag", "Cannot Coerce Unknown to " + szType);
                    }
                    outputText(32, bDisabled, value);
                }
            }

            return SKIP_BODY;
        }
        catch(IOException ioe)
        {
            throw new JspException(ioe);
        }
    }

    /**
     * Writes a select named property + ".value" with one option per entry of getValueSortedSet,
     * keyed by the raw value and showing the label, and marks the entry that equals the current
     * value as selected.
     */
    private void outputSelect(Set setOfValues, boolean bResources, String szName, boolean bDisabled, Object value)
        throws IOException, JspException
    {
        pageContext.getOut().print("<select ");
        pageContext.getOut().print( "name=\"" + getProperty() + ".value\" ");

        if(bDisabled)
        {
            pageContext.getOut().print( "disabled=\"disabled\"");
        }

        String szOnHandler = getOnChange();
        if(szOnHandler != null)
        {
            pageContext.getOut().print("onchange=\"" + szOnHandler + "\" ");
        }
        pageContext.getOut().print(">");

        ValueSortedSet vss
            = getValueSortedSet(setOfValues, bResources);

        for(Iterator iter = vss.iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();
            pageContext.getOut().print("<option ");
            pageContext.getOut().print("value=\""
                + encode(me.getKey()) + "\" ");

            // Comparing against toString lets an Integer value match its string key, for example 3
            // matches option "3".
            if(value != null
                && me.getKey().equals(value.toString()))
            {
                pageContext.getOut().print("selected=\"selected\"");
            }

            pageContext.getOut().print(">");
            pageContext.getOut().print(encode(me.getValue()));
            pageContext.getOut().print("</option>");
        }

        pageContext.getOut().print("</select>");
    }

    /**
     * The visible checkbox has no name; its click handler copies the checked value or the other
     * value into a hidden input named property + ".value", and that hidden input is what the form
     * posts. The set must hold exactly two values.
     */
    private void outputCheckbox(Set setOfValues, boolean bDisabled, Object value)
        throws IOException, JspException
    {
        List list = new ArrayList(setOfValues);
        Object oFalse = list.get(0);
        // For example, with values {"on","off"} and checked "on", whichever of the two is not "on"
        // becomes the unchecked value, regardless of the set's iteration order.
        if(oFalse.equals(getChecked())) oFalse = list.get(1);

        pageContext.getOut().print("<input type=\"checkbox\" ");

        // The script finds the hidden input written below by its name and stores the value that
        // matches the checkbox state.
        pageContext.getOut().print("onclick=\""
                  + "document.getElementsByName('" + getProperty() + ".value')[0].value"
                  + "=(this.checked?'" + getChecked() + "':'" + oFalse +"');");
        String szOnHandler = getOnChange();
        if(szOnHandler != null)
        {
            // The page's own handler is appended to the same onclick attribute, so it runs after
            // the hidden value has been updated.
            pageContext.getOut().print(szOnHandler);
        }
        pageContext.getOut().print("\" ");

        if(value != null &&
            value.equals(getChecked()))
        {
            pageContext.getOut().print("checked=\"checked\"");
        }

        if(bDisabled)
        {
            pageContext.getOut().print("disabled=\"disabled\" ");
        }
        pageContext.getOut().print(" />");

        pageContext.getOut().print("<input type=\"hidden\" ");
        pageContext.getOut().print("name=\""
            + getProperty() + ".value\" ");
        // The hidden input starts with the current value, so an untouched checkbox posts the
        // existing setting.
        pageContext.getOut().print("value=\"" + encode(value) + "\" ");
        pageContext.getOut().print(" />");
    }

    /**
     * Writes one radio button per sorted entry, all sharing the name property + ".value", each
     * followed by its label and a line break.
     */
    private void outputRadio(Set setOfValues, boolean bResources, boolean bDisabled, Object value)
        throws IOException, JspException
    {
        ValueSortedSet vss
            = getValueSortedSet(setOfValues, bResources);

        for(Iterator iter = vss.iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();
            pageContext.getOut().print("<input type=\"radio\" ");
            pageContext.getOut().print("name=\"" + getProperty() + ".value\" ");

            if(bDisabled)
            {
                pageContext.getOut().print("disabled=\"disabled\"");
            }
            pageContext.getOut().print("value=\""
                + encode(me.getKey()) + "\" ");

            String szOnHandler = getOnChange();
            if(szOnHandler != null)
            {
                pageContext.getOut().print("onclick=\"" + szOnHandler + "\" ");
            }

            // Concatenation with an empty string lets an Integer value match its string key, for
            // example 4 matches "4".
            if(me.getKey().equals(value + ""))
            {
                pageContext.getOut().print("checked=\"checked\"");
            }

            pageContext.getOut().print(" />");
            pageContext.getOut().print(encode(me.getValue()) + "<br />");
        }
    }

    private void outputText(boolean bDisabled, Object value)
        throws IOException, JspException
    {
        outputText(32, bDisabled, value);
    }

    /**
     * Writes a named text input holding the escaped value; nMaxLen only picks the display size and
     * is not written out as a length limit.
     */
    private void outputText(int nMaxLen, boolean bDisabled, Object value)
        throws IOException, JspException
    {
        pageContext.getOut().print("<input ");
        pageContext.getOut().print(
            "name=\"" + getProperty() + ".value\" ");

        // A missing value shows as an empty box instead of the text "null".
        if(value == null) value = "";

        pageContext.getOut().print("value=\"" + encode(value) + "\"");

        if(nMaxLen <= 64)
        {
            pageContext.getOut().print("size=\"32\"");
        }
        else
        {
            pageContext.getOut().print("size=\"64\"");
        }

        String szOnHandler = getOnChange();
        if(szOnHandler != null)
        {
            pageContext.getOut().print("onchange=\"" + szOnHandler + "\" ");
        }

        if(bDisabled)
        {
            pageContext.getOut().print( "disabled=\"disabled\"");
        }

        pageContext.getOut().print("/>");
    }

    /**
     * Posts the current value unchanged under the usual name, with null written as empty.
     */
    private void outputHidden(Object value)
        throws IOException, JspException
    {
        pageContext.getOut().print("<input type=\"hidden\" ");
        pageContext.getOut().print(
            "name=\"" + getProperty() + ".value\" ");

        if(value == null) value = "";

        pageContext.getOut().print("value=\"" + encode(value) + "\"");
        pageContext.getOut().print("/>");
    }

    /**
     * Writes the escaped value as plain text with no form element.
     */
    private void outputLabel(Object value)
        throws IOException
    {
        if (value == null)
        {
            value = "";
        }
        pageContext.getOut().print(encode(value));
    }

    /**
     * String.valueOf turns null into "null", which is why callers that must show empty text
     * replace null first; ResponseUtils.filter escapes HTML-sensitive characters.
     */
    private static String encode(Object value)
    {
        return ResponseUtils.filter(String.valueOf(value));
    }

    /**
     * Drives a SpinNumberControlTag's lifecycle by hand, so the parent and page context must be
     * set before doStartTag and doEndTag; it posts under the same property + ".value" name.
     */
    private void outputSpinner(int nMin, int nMax, boolean bDisabled)
        throws IOException, JspException
    {
        SpinNumberControlTag snct
            = new SpinNumberControlTag();

        snct.setParent(this);
        snct.setPageContext(pageContext);
        snct.setMax(nMax + "");
        snct.setMin(nMin + "");
        snct.setProperty(getProperty() + ".value");
        snct.setDisabled(bDisabled + "");
        snct.doStartTag();
        snct.doEndTag();
    }

    /**
     * Returns the part of the property after its last dot, used in resource keys; for example
     * "unit.settings.mode" gives "mode", and a property with no dot is returned whole.
     */
    private String getPropertyName()
        throws JspException
    {
        String szProp = getProperty();
        int nIdx = szProp.lastIndexOf('.');
        if(nIdx != -1)
        {
            return szProp.substring(nIdx + 1);
        }
        else
        {
            return szProp;
        }
    }

    /**
     * Maps each raw value to its display label, looked up under "data.symbols.<field>.<value>"
     * when bResources is set. It first stores each label as an Integer; if any label is not
     * numeric, it restarts the whole pass and stores every label as a String, so all entries share
     * one type before they reach ValueSortedSet.
     */
    private ValueSortedSet getValueSortedSet(Set setOfValues, boolean bResources)
        throws JspException
    {
        boolean bInts = true;

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szField = getPropertyName();
        restart:
        while(true)
        {
            Map mapOfValues = new HashMap();
            for(Iterator iter = setOfValues.iterator(); iter.hasNext();)
            {
                String szKey = (String)iter.next();
                String szResource = szKey;

                if(bResources)
                {
                    szResource = "data.symbols." + szField + "." + szKey;
                    try
                    {
                        szResource = rb.getString(szResource);
                    }
                    catch(MissingResourceException mre)
                    {
                        szResource = "???" + szResource + "???";
                    }
                }

                if(bInts)
                {
                    try
                    {
                        // For example, labels "10", "9" and "2" are stored as Integers; a single
                        // label like "auto" sends the loop back to rebuild the map with String
                        // labels.
                        mapOfValues.put(szKey, new Integer(szResource));
                    }
                    catch(NumberFormatException nfe)
                    {
                        // not every value is numeric, so start over and sort them as strings
                        bInts = false;
                        continue restart;
                    }
                }
                else mapOfValues.put(szKey, szResource);
            }

            // Builds the set with the current locale from DSViewI18n.
            ValueSortedSet vss = new ValueSortedSet(
                DSViewI18n.getLocale(),
                mapOfValues);

            return vss;
        }
    }

}
