package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.server.nmms.data.BinaryDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.IntDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.IpAddrDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.MacAddrDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.ObjectDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.StringDataFieldInfo;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.ValidatorAction;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

/**
 * This class adds specifics for Validation provided by AMPs.
 */

public class AmpFieldValidation
{
    /**
     * This checks to see if an AMPed field value is correct. Note this
     * class explicitly depends on AMPs so it's restricted to these.
     *
     * @param bean The bean from which properties will be extracted and
     *  validated.
     * @param va The ValidatorAction that is currently being performed.
     * @param field The Field object associated with the current
     *  field being validated.
     * @param errors The <code>ActionMessages</code> object to add
     *  validation errors to.
     * @param request Current HTTP request, in case you need access to it.
     *  Note that the ValidatorPlugIn does not store the
     *  <code>HttpServletRequest</code> object in a location that is
     *  automatically accessible during validation. If you need access
     *  to it within this method, you will need to write your own
     *  <code>ValidatorPlugIn</code> to store it in a location that
     *  your <code>ValidationMethod</code> can access it.
     *
     * @returns true if valid, false otherwise.
     */

    public static boolean validateField(Object bean, ValidatorAction va,
        Field field, ActionMessages errors, HttpServletRequest request)
    {
        // A DynaActionForm keeps its properties in a map, so the map is what the wrapper walks;
        // other beans are walked as they are.
        if (bean instanceof DynaActionForm)
            bean = ((DynaActionForm)bean).getMap();

        // look up the AMP value for the property; if the property ends in
        // ".value" and doesn't resolve to an AMP value, retry without it

        CachingBeanWrapper cbw = new CachingBeanWrapper(bean,
            DSViewI18n.getCollator());

        Object obj = cbw.get(field.getProperty());           
        // Retries without the trailing ".value" (six characters) so a field bound as "x.value"
        // still finds the AmpValue stored at "x"; any other non-AmpValue result leaves the field
        // unchecked.
        if (!(obj instanceof AmpValue) && field.getProperty().endsWith(".value"))
            obj = cbw.get(field.getProperty().substring(0,
                field.getProperty().length() - 6));         // .value

        AmpValue av = (obj instanceof AmpValue ? (AmpValue)obj : null);
        // Only values that were set and are writeable get checked; a missing, unassigned or
        // read-only value always passes.
        if (av != null && av.isAssigned() && av.getInfo().isWriteable())
        {
            DataFieldInfo dfi = av.getInfo();
            Object value = av.getValue();
            // The field info decides validity; the branches below only pick which message to show.
            if (!dfi.validate(value))
            {
                if (dfi instanceof BinaryDataFieldInfo)
                {
                    errors.add(field.getKey(), new ActionError("errors.invalid",
                        getResource(field.getArg0(va.getName()))));
                }
                else
                if (dfi instanceof EnumDataFieldInfo)
                {
                    errors.add(field.getKey(), new ActionError("errors.invalid",
                        getResource(field.getArg0(va.getName()))));
                }
                else
                if (dfi instanceof IntDataFieldInfo)
                {
                    // A value that cannot be read as a number gets the integer message; a number
                    // that still fails is reported as out of the field's bounds.
                    if (TypeConversion.asNumber(value, null) == null)
                    {
                        errors.add(field.getKey(), new ActionError(
                            "errors.integer",
                            getResource(field.getArg0(va.getName()))));
                    }
                    else
                    {
                        // Bounds are turned into strings with + "" so they fill the message
                        // arguments as text.
                        errors.add(field.getKey(), new ActionError(
                            "errors.range",
                            getResource(field.getArg0(va.getName())),
                            ((IntDataFieldInfo)dfi).getLowerBound() + "",
                            ((IntDataFieldInfo)dfi).getUpperBound() + ""));
                    }
                }
                else
                if (dfi instanceof IpAddrDataFieldInfo)
                {
                    errors.add(field.getKey(), new ActionError("errors.ipAddr",
                        getResource(field.getArg0(va.getName()))));
                }
                else
                if (dfi instanceof MacAddrDataFieldInfo)
                {
                    errors.add(field.getKey(), new ActionError("errors.macAddr",
                        getResource(field.getArg0(va.getName()))));
                }
                else
                if (dfi instanceof ObjectDataFieldInfo)
                {
                    errors.add(field.getKey(), new ActionError("errors.invalid",
                        getResource(field.getArg0(va.getName()))));
                }
                else
                if (dfi instanceof StringDataFieldInfo)
                {
                    // A value with no string form is treated as missing.
                    String szConverted = TypeConversion.asString(value);
                    if (szConverted == null)
                        errors.add(field.getKey(), new ActionError(
                            "errors.required", getResource(field.getArg0(
                            va.getName()))));
                    else
                    if (!((StringDataFieldInfo)dfi).validateCharacters(
                        szConverted))
                    {
                        // The charset named in the message follows the field's character size in
                        // bits; any size other than 7, 8 or 16 gets the generic message.
                        switch (((StringDataFieldInfo)dfi).getCharacterSize())
                        {
                        case 7:
                            errors.add(field.getKey(), new ActionError(
                                "errors.charset",
                                getResource(field.getArg0(va.getName())),
                                "ISO646-US"));
                            break;
                        case 8:
                            errors.add(field.getKey(), new ActionError(
                                "errors.charset",
                                getResource(field.getArg0(va.getName())),
                                "ISO-8859-1"));
                            break;
                        case 16:    // utf8 utf16
                            errors.add(field.getKey(), new ActionError(
                                "errors.charset",
                                getResource(field.getArg0(va.getName())),
                                "UTF-8"));
                            break;
                        default:
                            errors.add(field.getKey(), new ActionError(
                                "errors.invalid",
                                getResource(field.getArg0(va.getName()))));
                            break;
                        }
                    }
                    else             
                    {
                        // Characters are valid here, so the failure is put down to length: empty
                        // reads as required, too short or too long gets the bound, and anything
                        // else gets the generic message.
                        int nLen = szConverted.length();
                        int nMin = ((StringDataFieldInfo)dfi).getLowerBound();
                        int nMax = ((StringDataFieldInfo)dfi).getUpperBound();
                        if (nLen < nMin)
                        {
                            if (nLen == 0)
                            {
                                errors.add(field.getKey(), new ActionError(
                                    "errors.required", getResource(field.getArg0(
                                    va.getName()))));
                            }
                            else
                            {
                                errors.add(field.getKey(), new ActionError(
                                    "errors.minlength",
                                    getResource(field.getArg0(va.getName())),
                                    "" + nMin));
                            }
                        }
                        else
                        if (nLen > nMax)
                            errors.add(field.getKey(),
                                new ActionError("errors.maxlength",
                                    getResource(field.getArg0(va.getName())), "" + nMax));
                        else
                            errors.add(field.getKey(),
                                new ActionError("errors.invalid",
                                getResource(field.getArg0(va.getName()))));
                    }
                }
                else
                {
                    errors.add(field.getKey(), new ActionError("errors.invalid",
                        getResource(field.getArg0(va.getName()))));
                }

                // Exactly one error is added per failed field before returning false.
                return false;
            }
        }

        return true;
    }

    /**
     * Resolves a message argument: a resource key is looked up in the current bundle, otherwise
     * the key text is used as it stands.
     */
    private static String getResource(Arg arg)
    {
        if (arg.getResource())
        {
            try
            {
                return DSViewI18n.getResourceBundle().getString(arg.getKey());
            }
            catch (MissingResourceException rnfe)
            {
                // A missing key shows as ???key??? on the page rather than throwing.
                return "???" + arg.getKey() + "???";
            }
        }

        return arg.getKey();
    }

    /**
     * Override default constructor in utility class to prevent assumed
     * default constructor from becoming public.
     */

    private AmpFieldValidation()
    {
        // empty constructor
    }
}
