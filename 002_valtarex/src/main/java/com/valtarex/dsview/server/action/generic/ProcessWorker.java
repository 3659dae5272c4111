/*
 * Runs one tool setup call with the given controller, target and parameter maps, and passes the
 * resulting map to the callback's perform method. The call is meant to run on whatever thread
 * executes this Runnable.
 */
package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.external.nmmapi.ToolInterface;

import java.util.Map;

class ProcessWorker  implements Runnable {
   
    ToolInterface addOnTool;
    Map           controllerMap;
    Map           targetMap;
    Map           paramMap;
    CallBack        call;
    public ProcessWorker(ToolInterface tool, Map controller, Map target, Map param, CallBack call)
    {
        addOnTool=tool;
        controllerMap=controller;
        targetMap=target;
        paramMap=param;
        this.call=call;
    }
   
    public void run(){
        Map map=addOnTool.performToolSetup(controllerMap, targetMap, paramMap);
        call.perform(map);
    }
}
