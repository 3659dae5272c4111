package com.valtarex.alvibexRackPduPlugin.nmms.configtemplates;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Configuration templates of the Alvibex rack PDUs: the generic plug-in's template support,
 * writing a template's settings through this plug-in's TemplateLoader.
 */
public class ConfigTemplateSupport extends com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport
{
    @Override
    protected Map loadTemplate(List<Unit> units, Document xmldoc, boolean bMakeClone) throws NmmOperationException
    {
        return new TemplateLoader().loadTemplate(units, xmldoc, bMakeClone, MIB_VERSION);
    }
}
