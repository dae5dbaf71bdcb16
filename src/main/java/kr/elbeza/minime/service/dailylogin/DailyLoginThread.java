/*
 * Posts the daily-login info RPC; run() acts only when moduleName equals MODULE_DAILYLOGIN, and
 * does nothing otherwise.
 */
package kr.elbeza.minime.service.dailylogin;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class DailyLoginThread extends PocketColonyThread  {

    private final static String MODULE_PREFIX = "/rpc/dailylogin/";
    /** User 별 출석체크 설정 */
    public final static String MODULE_DAILYLOGIN = MODULE_PREFIX + "info";



    /**
     * 출석체크 Worker thread 생성자
     * @param module
     */
    public DailyLoginThread(String module) {
        moduleName = module;
    }

    @Override
    public void run() {
        if(MODULE_DAILYLOGIN.equals(moduleName)){
            dailylogin();
        }
    }

    private void dailylogin(){
        Map<String, Object> param = new HashMap<String, Object>();
        // The request carries only the module name, with no user parameters, and expects a
        // DailyLoginInfoPublic reply.
        param.put("moduleName",moduleName);
        super.postRpcData(super.getUrl(), param, DailyLoginM.DailyLoginInfoPublic.class);
    }


}
