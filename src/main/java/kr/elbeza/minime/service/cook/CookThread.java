/*
 * Posts the two cooking RPCs, proc and complete, under the /rpc/cook/ prefix. A caller constructs
 * the thread with one of the two public module constants, sets its inherited parameter map and
 * starts it. run() then picks the matching method by string comparison. Any other module name
 * makes run() do nothing.
 */
package kr.elbeza.minime.service.cook;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class CookThread extends PocketColonyThread  {


    private final static String MODULE_PREFIX = "/rpc/cook/";
    /**
     * 요리 프로세스
     */
    public final static String MODULE_COOK_PROC = MODULE_PREFIX + "proc";
    /**
     * 요리 결과
     */
    public final static String MODULE_COOK_COMPLETE = MODULE_PREFIX + "complete";

    /**
     * 요리하기 Worker thread 생성자
     * @param module
     */
    public CookThread(String module) {
        moduleName = module;
    }
    

    @Override
    public void run() {
        DebugManager.printLog("------------ run -----------");
        // Comparing from the constant side means a null moduleName matches neither branch instead
        // of throwing.
        if(MODULE_COOK_PROC.equals(moduleName)){
            cookproc();
        }else if(MODULE_COOK_COMPLETE.equals(moduleName)){
            cookcomplete();
        }
    }


    private void cookproc(){
        DebugManager.printLog(">>>>>>>>>>>>cookproc ::");
        // Builds a fresh HashMap rather than the base command map, and puts moduleName into it
        // explicitly.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("moduleName",moduleName);
        param.put("recipeid",parameter.get("recipeid"));
        param.put("cookeritemno",parameter.get("cookeritemno"));
        param.put("skillid",parameter.get("skillid"));
        // Only the proc call supplies a result class (CookProcPublic) for the reply.
        super.postRpcData(super.getUrl(), param, CookM.CookProcPublic.class);
    }


    private void cookcomplete(){
        Map<String, Object> param = new HashMap<String, Object>();
        DebugManager.printLog(">>>>>>>>>>>>cookcomplete ::");
        param.put("moduleName",moduleName);
        param.put("recipeid",parameter.get("recipeid"));
        param.put("skillid",parameter.get("skillid"));
        // cookpnt is read from the parameter map set by the caller, so it must be set before
        // start().
        param.put("cookpnt",parameter.get("cookpnt"));
        // complete posts without a result class, so no typed model is requested for its reply.
        super.postRpcData(super.getUrl(), param);
    }




}
