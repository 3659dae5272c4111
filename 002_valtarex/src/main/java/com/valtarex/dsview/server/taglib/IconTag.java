/*
 * Writes an image path for the object that the entity EL expression names, with the lookup chosen
 * by the object's runtime type. doEndTag evaluates the expression, getPath picks an ImageHelper
 * lookup that takes the key attribute as its first argument, and the result is written raw to the
 * page. A type that matches none of the branches, or a null path, gives an empty string. SQL
 * failures become NmmOperationException in getPath and then JspException in doEndTag.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.action.units.views.TreeViewUnitListProducer;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.nmm.ImageHelper;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class IconTag extends TagSupport
{
    /**
     * Passed to each ImageHelper lookup exactly as set; unlike the entity attribute it is never
     * evaluated as EL.
     */
    private String m_szKey;
    private String m_szEntity;

    public IconTag() {
        super();
    }

    public int doEndTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        Object entityObj = ELEvaluator.evaluate(m_szEntity, pageContext);

        try {
            String path = getPath(entityObj);
            out.write(path);
            return EVAL_PAGE;

        }
        catch (IOException ioe) {
            throw new JspException(ioe);
        }
        catch (NmmOperationException nmm) {
            throw new JspException(nmm);
        }
    }

    public void setKey(String key) {
        m_szKey = key;
    }

    public String getKey() {
        return m_szKey;
    }

    public void setEntity(String entity) {
        m_szEntity = entity;
    }

    /**
     * A connection unit is first resolved through a database lookup of its oid, while a Unit is
     * passed directly. A ToolAction with a src returns that src as is; otherwise its isOperation
     * flag selects the operation image or the tool image for its type.
     */
    private String getPath(Object entity) throws NmmOperationException {
        String path = "";
        try {
            if (entity instanceof TreeViewUnitListProducer.ConnectionUnit) {
                 TreeViewUnitListProducer.ConnectionUnit cUnit = (TreeViewUnitListProducer.ConnectionUnit)entity;
                 UnitConnection uc = UnitConnection.find(cUnit.getOid());
                 path = ImageHelper.getConnectionTypeImagePath(m_szKey, uc);
            } else if (entity instanceof Unit) {
                 path = ImageHelper.getUnitImagePath(m_szKey, (Unit) entity);
            } else if (entity instanceof ToolAction) {
                String internalPath = ((ToolAction) entity).getSrc();
                if (internalPath != null) {
                    path = internalPath;
                } else {
                    int toolType = ((ToolAction)entity).getType();
                    boolean bIsOperation = ((ToolAction)entity).isOperation();
                    if (bIsOperation) {
                    	path = ImageHelper.getOperationImagePath(m_szKey, toolType);
                    } else {
                        path = ImageHelper.getToolImagePath(m_szKey, toolType);
                    }
                }
            }
        } catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }

        // ImageHelper may return null, so null is mapped to an empty string and doEndTag always
        // has a string to write.
        return path == null ? "" : path;
    }

    public String getEntity() {
        return m_szEntity;
    }
}
