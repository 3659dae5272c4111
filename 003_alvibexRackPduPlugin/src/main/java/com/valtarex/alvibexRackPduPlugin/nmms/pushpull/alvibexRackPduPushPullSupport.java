/*
 * Picks a push object from the parts that PushPullHelper parses out of the entity string. Two
 * parts give an outlet object when the entity text contains either power marker and a PDU object
 * otherwise, with the second part as index. Three parts give an outlet object indexed by the third
 * part. Every other count returns null, and getPullObject always returns null.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.pushpull;

import com.valtarex.genericPduPlugin.helpers.PushPullHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.pushpull.AbsPushPullFeature;
import com.valtarex.genericPduPlugin.pushpull.PushPullObject;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.ArrayList;

public class alvibexRackPduPushPullSupport extends AbsPushPullFeature
{
    public PushPullObject getPushObject(Unit controller, String entity, String name) throws NmmOperationException
    {
        ArrayList<String> list = PushPullHelper.parseEntityString(entity);
        if(list.size() == 2)
        {
            // Both markers are plain substring tests, so they can match anywhere in the entity
            // string.
            if (entity.contains("avctPower") || entity.contains("powerConnectionMeteredOnly"))
            {
                return new PushPullOutletObject(controller, name, list.get(1));
            }
            return new PushPullPduObject(controller, name, list.get(1));
        }
        else if(list.size() == 3)
        {
            return new PushPullOutletObject(controller, name, list.get(2));
        }
        else if(list.size() == 1)
        {
            int i = 1;
        }

        // One part or any count other than two or three reaches here and yields null.
        return null;
    }

    public PushPullObject getPullObject(Unit controller, String entity) throws NmmOperationException
    {
        return null;
    }
}
