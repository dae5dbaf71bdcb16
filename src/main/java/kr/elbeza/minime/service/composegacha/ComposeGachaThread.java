/*
 * Sends the compose-gacha RPC requests on a worker thread. Each public static method builds a
 * thread bound to one module path, records its arguments with addParam and starts it. run() then
 * maps moduleName back to one exec method, which copies the recorded values from parameter into
 * the command map and posts them. The collection, list and useritem calls hand a ComposeGachaM
 * result class to postRpcData. composeitem instead posts to the secure bill URL, parses resultData
 * itself and calls the listener directly.
 */
package kr.elbeza.minime.service.composegacha;

import java.util.List;
import java.util.Map;

import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * description   : 조합하기 관련 Httpt Access Thread
 *
 */
public class ComposeGachaThread extends PocketColonyThread {
    private static final String TAG = "ComposeGachaThread";

    /* 아이템 리스트 */
    private static final String MODULE_LIST = "/rpc/composegacha/list";

    /* 아이템 사용 */
    private static final String MODULE_COMPOSE_ITEM = "/rpc/composegacha/composeitem";

    /* 사용중 아이템 리스트 */
    private static final String MODULE_USER_ITEM = "/rpc/composegacha/useritem";

    /* 모아놓은 아이템 리스트 */
    private static final String MODULE_COLLECTION = "/rpc/composegacha/collection";

    /**
     * Private, so only the static helpers create threads, and moduleName is always one of the four
     * module constants.
     */
    private ComposeGachaThread(String module, PocketColonyListener component) {
        moduleName = module;
        completeListener = component;
    }
    
    /* 모아놓은 아이템 리스트 */
    public static void collection(int cgno, int mid, PocketColonyListener component) {
        ComposeGachaThread th = new ComposeGachaThread(MODULE_COLLECTION, component);
        // Parameters are recorded before start(), because run() reads them back from the started
        // thread.
        th.addParam("cgno", cgno);
        // The caller's mid is sent to the server under the name ownermid.
        th.addParam("ownermid", mid);
        th.start();
    }

    /* 조합 행위 */
    public static void composeitem(int cgno, int cggno, String itemkind, List<ComposeMaterial> items
            , PocketColonyListener component) {
        ComposeGachaThread th = new ComposeGachaThread(MODULE_COMPOSE_ITEM, component);
        th.addParam("cgno", cgno);
        th.addParam("cggno", cggno);
        th.addParam("itemkind", itemkind);
        th.addParam("items", items);
        th.start();
    }

    /* 조합 아이템 리스트 */
    public static void list(PocketColonyListener component) {
        // Needs no arguments; execList posts only the base command map.
        ComposeGachaThread th = new ComposeGachaThread(MODULE_LIST, component);
        th.start();
    }
    
    /* 사용중 아이템 리스트 */
    public static void useritem(String itemkind, int rowcnt, long rowno, PocketColonyListener component) {
        ComposeGachaThread th = new ComposeGachaThread(MODULE_USER_ITEM, component);
        th.addParam("itemkind", itemkind);
        th.addParam("rowcnt", rowcnt);
        th.addParam("rowno", rowno);
        th.start();
    }

    /**
     * One composing ingredient: which item (itemno) and how many of it (cnt).
     */
    public static class ComposeMaterial {
        public int    itemno;
        public int    cnt;
        
        public ComposeMaterial(int no, int count) {
            itemno = no;
            cnt = count;
        }
    }
    

    @Override
    public void run() {
        super.run();

        // Dispatch happens in two steps, first from the module string to an index and then from
        // the index to an exec method.
        final int M_INDEX_COLLECTION    = 0;
        final int M_INDEX_COMPOSEITEM   = 1;
        final int M_INDEX_LIST          = 2;
        final int M_INDEX_USERITEM      = 3;
        
        // Stays -1 if moduleName matches no constant; no case then runs, so nothing is posted and
        // the listener is not called from this class.
        int INDEX_MODULE_PARAM = -1;
        // A String switch throws NullPointerException on null, but the private constructor only
        // ever receives the non-null constants.
        switch(moduleName) {
        case MODULE_COLLECTION:
            INDEX_MODULE_PARAM = M_INDEX_COLLECTION;
            break;
        case MODULE_COMPOSE_ITEM:
            INDEX_MODULE_PARAM = M_INDEX_COMPOSEITEM;
            break;
        case MODULE_LIST:
            INDEX_MODULE_PARAM = M_INDEX_LIST;
            break;
        case MODULE_USER_ITEM:
            INDEX_MODULE_PARAM = M_INDEX_USERITEM;
            break;
        }

        switch(INDEX_MODULE_PARAM) {
        case M_INDEX_COLLECTION : execCollection();         break;
        case M_INDEX_COMPOSEITEM : execComposeitem();       break;
        case M_INDEX_LIST        : execList();              break;
        case M_INDEX_USERITEM    : execUseritem();          break;
        }
    }

    /* 모아놓은 아이템 리스트 */
    private void execCollection() {
        Map<String, Object> params = getCommandMap();

        params.put("cgno", parameter.get("cgno"));
        params.put("ownermid", parameter.get("ownermid"));

        postRpcData(getUrl(), params, ComposeGachaM.CollectionResultData.class);
    }

    private void execComposeitem() {
        Map<String, Object> params = getCommandMap();
        params.put("cgno", parameter.get("cgno"));
        params.put("cggno", parameter.get("cggno"));
        params.put("itemkind", parameter.get("itemkind"));
        params.put("items", parameter.get("items"));

        // The model is created here rather than by postRpcData, so this method can read success
        // and attach the parsed result itself.
        JsonResultModel pocketColonyM = new JsonResultModel<ComposeGachaM.ComposeitemResultData>();
        // Compose goes through the secure bill URL with parameters built by makeParameters, unlike
        // the other calls, which use getUrl() and the raw map.
        JSONObject json = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), pocketColonyM);

        ComposeGachaM.ComposeitemResultData resultData = null;
        // resultData is parsed only on success; if getString or parseJson throws, the stack trace
        // is printed and resultData stays null.
        if(pocketColonyM.success) {
            try {
                String string = json.getString("resultData");
                resultData = (ComposeGachaM.ComposeitemResultData) JsonUtil.parseJson(string, ComposeGachaM.ComposeitemResultData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener is called even on failure, receiving the model with a null result, so
        // listeners must check success or null before using the data.
        if(completeListener != null) {
            pocketColonyM.setResultData(resultData);
            completeListener.onCompleteAction(pocketColonyM);
        }
    }

    private void execUseritem() {
        Map<String, Object> params = getCommandMap();

        params.put("itemkind", parameter.get("itemkind"));
        params.put("rowcnt", parameter.get("rowcnt"));
        params.put("rowno", parameter.get("rowno"));

        postRpcData(getUrl(), params, ComposeGachaM.UseritemResultData.class);
    }

    /* 조합 아이템 리스트 */
    private void execList() {
        postRpcData(getUrl(), getCommandMap(), ComposeGachaM.ListResultData.class);
    }

}
