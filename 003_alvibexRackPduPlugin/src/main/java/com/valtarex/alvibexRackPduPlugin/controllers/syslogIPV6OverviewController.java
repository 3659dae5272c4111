/*
 * Drives the syslog IPv6 overview card and the path to a settings card for the selected entries.
 * The static block loads both this panel and "syslogIPV6Settings". populateCard passes both form
 * ids and two empty hide lists to the base populateCard. executeIPV6syslog joins the values
 * selected in "syslogIPV6List". When the result is non-empty, it moves to "setSyslogIPV6" and
 * stores the joined text on the deck form rather than the card form.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * Description:	Handles the SyslogIPV6 properties overviews views.
 */
public class syslogIPV6OverviewController extends BaseOverviewController {

    public static final String FORMID = "syslogIPV6Overview";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
        PanelDefinition.loadXmlPanel("syslogIPV6Settings");
    }

    public void populateCard() {
        List<String> hidePrompts = new ArrayList<String>();
        List<String> hidePromptAndSection = Collections.emptyList();

        populateCard(FORMID, "syslogIPV6Settings", hidePrompts, hidePromptAndSection);
    }
	
	public void executeIPV6syslog() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        String selectedItems = Utils.listToString(fd.getPropertyValues("syslogIPV6List"));

        // With nothing selected, the card id stays as it was and no selection is stored.
        if (selectedItems.length() > 0) {
            cd.setCardId("setSyslogIPV6");
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
        }
    }

	/*
     * Saves the values of the syslogIPV6Overview card.
	*/ 
    public void executeSave() {
        super.executeSaveValues(FORMID);
    }
	 
	/*
     Processes the Back button from the syslogIPV6Overview card
	 */
	public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }
}
