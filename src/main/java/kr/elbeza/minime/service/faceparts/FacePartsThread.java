/*
 * Runs one face-parts RPC per thread, either list or update, chosen by the module path passed to
 * the constructor. run dispatches on that path. Each method copies the values it needs from
 * parameter into a new map and posts it to getUrl, binding the reply to FacePartsM.
 */
package kr.elbeza.minime.service.faceparts;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class FacePartsThread extends PocketColonyThread
{
    /*
     * function list 의 모든 모듈명은 상수를 사용한다.
     */
    public static final String MODULE_FACEPARTS_LIST   = "/rpc/faceparts/list";
    public static final String MODULE_FACEPARTS_UPDATE = "/rpc/faceparts/update";

    public FacePartsThread(String moduleName)
    {
        this.moduleName = moduleName;
    }

    @Override
    public void run()
    {
        // Any other moduleName makes run do nothing.
        if (MODULE_FACEPARTS_LIST.equals(moduleName)) {
            list();
        } else if (MODULE_FACEPARTS_UPDATE.equals(moduleName)) {
            update();
        }
    }

    /**
     * Colony Facemall 의 아이템 리스트를 구한다.
     * category, itemtype, rowcnt, rowno, order 를 전달한다.
     */
    private void list()
    {
        Map params = new HashMap();
        params.put("moduleName",    moduleName);
        // Each of the five keys is put whether or not it was set, so the request always carries
        // all five names.
        params.put("category",      parameter.get("category"));
        params.put("itemtype",      parameter.get("itemtype"));
        params.put("rowcnt",        parameter.get("rowcnt"));
        params.put("rowno",         parameter.get("rowno"));
        params.put("order",         parameter.get("order"));

        super.postRpcData(super.getUrl(), params, FacePartsM.class);
    }

    /**
     * Colony Facemall 의 아이템을 업데이트한다.
     */
    private void update()
    {
        Map params = new HashMap();
        params.put("moduleName",    moduleName);
        // Only faceitems is sent, passed through exactly as it is stored in parameter.
        params.put("faceitems",     parameter.get("faceitems"));

        super.postRpcData(super.getUrl(), params, FacePartsM.class);
    }
}
