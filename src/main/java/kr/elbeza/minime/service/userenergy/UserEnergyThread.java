/*
 * Runs one energy-recovery request when run is called, choosing the action by the module path
 * given to the constructor. For the recover path it posts to the secure bill URL and passes the
 * filled JsonResultModel to the listener.
 */
package kr.elbeza.minime.service.userenergy;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class UserEnergyThread extends PocketColonyThread {


    public final static String MODULE_RECOVERBYDONA = "/rpc/userenergy/recoverbydona";
    
    /**
     * 사용자 에너지 관련
     * @param moduleName
     */
    public UserEnergyThread(String moduleName) {
        this.moduleName = moduleName;
    }
    
    @Override
    public void run() {
        if (MODULE_RECOVERBYDONA.equals(moduleName)) {
            recoverByDona();
        }
    }

    private void recoverByDona() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        JsonResultModel result = new JsonResultModel();
        super.postRpcData(super.getSecureBillUrl(), super.makeParameters(item),result);
        // The null check is needed because this constructor does not set completeListener, and the
        // result is handed over as postRpcData left it, with no status check here.
        if(completeListener!=null) completeListener.onCompleteAction(result);        
    }
}
