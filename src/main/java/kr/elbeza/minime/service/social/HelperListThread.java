/*
 * Fetches the helper list: run sends a request only when moduleName equals MODULE_HELPERLIST.
 * helperList forwards the paging keys rowcnt, rowno and order from the inherited parameter and
 * reads the reply as FriendM.
 */
package kr.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.friend.FriendM;

public class HelperListThread extends PocketColonyThread {

    public static final String MODULE_HELPERLIST = "/rpc/social/helperlist"; // 헬퍼 리스트

    public HelperListThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Any other path, or a null moduleName, leaves run without sending anything.
        if (MODULE_HELPERLIST.equals(moduleName)) {
            helperList();
        }
    }

    @SuppressWarnings("unchecked")
    private void helperList() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        param.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), param, FriendM.class);
    }
}
