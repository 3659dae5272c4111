/*
 * Callback passed to NotificationService.register that receives notifications as a raw map.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface DSViewListener
{
    public void notification(Map notification);
}
