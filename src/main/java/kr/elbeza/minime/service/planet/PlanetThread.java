/*
 * Runs planet and planet shop RPC requests, one per thread instance. Each instance holds one
 * module path in moduleName, and run() switches on it to a method that builds a command map from
 * the stored parameter map and posts it to that path with the matching result class from PlanetM
 * or the common models. Parameters must be stored before run() reads them, either by the static
 * shop methods or by the caller. Shop purchase is the exception: it posts to the billing URL with
 * a result model instance and calls the listener itself.
 */
package kr.elbeza.minime.service.planet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.common.ChkHavingResultData;
import kr.elbeza.minime.service.common.ItemM;

public class PlanetThread extends PocketColonyThread {
    /**
     * Used only in planetOther's debug log lines.
     */
    private static String TAG = "PlanetThread";

    /**
     * Each module constant is both the request path and a case label in run(), so two constants
     * with the same value would not compile as separate cases.
     */
    public static final String MODULE_PLANET_HOME = "/rpc/planet/v2/home"; // Book my planet

    public static final String MODULE_PLANET_HELPER = "/rpc/planet/v2/helperrandom"; // Helper Planet
    public static final String MODULE_PLANET_RANDOM = "/rpc/planet/v2/globalrandom"; // Global Planet

    public static final String MODULE_PLANET_ITEM_LIST = "/rpc/planet/item/list";
    public static final String MODULE_PLANET_ITEM_UPDATE = "/rpc/planet/item/update";
    public static final String MODULE_PLANET_SHOP_LIST = "/rpc/planet/shop/itemlist";

    public static final String MODULE_PLANET_GIVEWATER_AVT = "/rpc/planet/v2/givewater";

    public static final String MODULE_PLANET_GETTREEFOOD = "/rpc/planet/v2/gettreefood";

    public static final String MODULE_FREETRIAL_FINISH = "/rpc/usr/freetrial/finish"; // 물방울 체험 종료

    public static final String MODULE_PLANET_TREEINFO = "/rpc/planet/v2/treeinfo";

    public static final String MODULE_CONFIRM_REVIEW = "/rpc/event/review/confirm";

    public static final String MODULE_MAGIC_CARD_INFO = "/rpc/usr/freetrial/magiccard/info"; // 마법카드 외출 정보

    /* 상점 모듈 */
    public static final String MODULE_SHOP_CHKHAVING = "/rpc/planet/shop/chkhaving";

    public static final String MODULE_SHOP_BUY = "/rpc/planet/shop/buy";

    public static final String MODULE_VIP_SURVEY = "/rpc/planet/v2/home/survey"; // VIP 설문

    /**
     * Used only by the static shop methods here, which need a listener.
     */
    private PlanetThread(String moduleName, PocketColonyCompleteListener listener) {
        super.moduleName = moduleName;
        super.completeListener = listener;
    }

    /**
     * Sets only moduleName; completeListener keeps whatever the base class holds, and parameters
     * such as ownermid for the home request must be added before the thread runs.
     */
    public PlanetThread(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     *  오브젝트 보유 체크
     */
    public static void shopChkHaving(List<Integer> itemNos, PocketColonyCompleteListener listener) {

        PlanetThread planetThread = new PlanetThread(MODULE_SHOP_CHKHAVING, listener);
        // Stored under itemnolist, the key execShopChkHaving reads back.
        planetThread.addParam("itemnolist", itemNos);
        planetThread.start();
    }

    /**
     * 오브젝트 구매
     */
    public static void shopBuy(List<Integer> itemNos, PocketColonyCompleteListener listener){

        PlanetThread planetThread = new PlanetThread(MODULE_SHOP_BUY, listener);
        // Uses the same itemnolist key as the ownership check; execShopBuy reads it.
        planetThread.addParam("itemnolist", itemNos);
        planetThread.start();
    }

    @Override
	public void run() {
        super.run();

        // Helper and global random share planetOther, and item list and shop list share itemList,
        // since those handlers only differ by the moduleName they send.
        switch (this.moduleName){
            case MODULE_PLANET_HOME:
                planetHome();
                break;

            case MODULE_PLANET_HELPER:
            case MODULE_PLANET_RANDOM:
                planetOther();
                break;

            case MODULE_PLANET_ITEM_LIST:
            case MODULE_PLANET_SHOP_LIST:
                itemList();
                break;

            case MODULE_PLANET_GIVEWATER_AVT:
                giveWater();
                break;

            case MODULE_PLANET_GETTREEFOOD:
                getTreeFood();
                break;

            case MODULE_PLANET_ITEM_UPDATE:
                itemUpdate();
                break;

            case MODULE_SHOP_CHKHAVING:
                execShopChkHaving();
                break;

            case MODULE_SHOP_BUY:
                execShopBuy();
                break;

            case MODULE_PLANET_TREEINFO:
                treeInfo();
                break;

            case MODULE_CONFIRM_REVIEW:
                confirmReview();
                break;

            case MODULE_FREETRIAL_FINISH:
                execFreeTrialFinish();
                break;

            case MODULE_MAGIC_CARD_INFO:
                execMagicCardInfo();
                break;

            case MODULE_VIP_SURVEY:
                vipSurveyExecute();
                break;

        }
    }

    private void planetHome() {

        // Starts from a new map holding moduleName rather than from getCommandMap, as do the other
        // request methods up to confirmReview.
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("ownermid", parameter.get("ownermid"));
        commandMap.put("isDisplayEndInfo", parameter.get("isDisplayEndInfo"));

        super.postRpcData(super.getUrl(), commandMap, PlanetM.class);
    }

    private void planetOther() {

        // Logs around the post so both steps show whether postRpcData returned.
        DebugManager.printLog("#### JCHECK_" + TAG + ".planetOther --- STEP1. #### ");

        Map<String, Object> commandMap = new HashMap<String, Object>();
        // Sends only moduleName, so helper and global random differ only by path.
        commandMap.put("moduleName", moduleName);
        super.postRpcData(super.getUrl(), commandMap, PlanetM.class);

        DebugManager.printLog("#### JCHECK_" + TAG + ".planetOther --- STEP2. #### " );

    }

    private void itemList() {

        // Serves both item list paths; category, itemtype and order filter the list while rowcnt
        // and rowno page it.
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("category", parameter.get("category"));
        commandMap.put("itemtype", parameter.get("itemtype"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));
        super.postRpcData(super.getUrl(), commandMap, ItemM.class);
    }

    private void giveWater() {

        // ownermid names the planet's owner and donacost the cost sent with the request; the same
        // pair is sent by getTreeFood.
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("ownermid", parameter.get("ownermid"));
        commandMap.put("donacost", parameter.get("donacost"));

        super.postRpcData(super.getUrl(), commandMap, PlanetM.GiveWater.class);
    }

    private void getTreeFood() {

        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("ownermid", parameter.get("ownermid"));
        commandMap.put("donacost", parameter.get("donacost"));
        // cnt is the one value getTreeFood adds to giveWater's fields.
        commandMap.put("cnt", parameter.get("cnt"));

        super.postRpcData(super.getUrl(), commandMap, PlanetM.GetTreeFood.class);
    }

    private void itemUpdate() {

        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        // items and planetFilterFlag are passed through unchanged from the parameter map, in
        // whatever form the caller stored them.
        commandMap.put("items", parameter.get("items"));
        commandMap.put("planetFilterFlag", parameter.get("planetFilterFlag")); // boolean

        super.postRpcData(super.getUrl(), commandMap, PlanetM.TargetPlanetInfo.class);
    }

    private void treeInfo() {

        // Returns a TargetPlanetInfo, the same type itemUpdate uses, so tree data arrives through
        // its treeinfo field.
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("ownermid", parameter.get("ownermid"));

        super.postRpcData(super.getUrl(), commandMap, PlanetM.TargetPlanetInfo.class);
    }

    private void confirmReview() {
        Map<String, Object> commandMap = new HashMap<String, Object>();
        // Sends the stored review value and binds the reply into ReviewModel.
        commandMap.put("moduleName", moduleName);
        commandMap.put("review", parameter.get("review"));
        super.postRpcData(super.getUrl(), commandMap, PlanetM.ReviewModel.class);
    }

    /**
     *  오브젝트 보유 체크
     */
    private void execShopChkHaving() {
        // Starts from the base class's command map, unlike the earlier handlers, and adds the list
        // stored by shopChkHaving.
        Map<String, Object> commandMap  =  getCommandMap();
        commandMap.put("itemnolist",    parameter.get("itemnolist"));
        super.postRpcData(getUrl(), commandMap, ChkHavingResultData.class);
    }

    private void execShopBuy() {
        // The list comes from shopBuy's itemnolist entry.
        Map<String, Object> commandMap  = getCommandMap();
        commandMap.put("itemnolist", parameter.get("itemnolist"));         // List<Integer>

        // Billing용 도메인으로 Post
        JsonResultModel resultModel = new JsonResultModel();
        // Unlike the other requests, this posts to the billing URL. Its parameters come from
        // makeParameters, and it passes a result model instance rather than a class.
        super.postRpcData(super.getSecureBillUrl() , super.makeParameters(commandMap), resultModel);

        // Runs after postRpcData returns and hands the listener the model instance it filled; the
        // null check covers threads built without a listener.
        if (completeListener != null) {
            this.completeListener.onCompleteAction(resultModel);
        }
    }

    private void execFreeTrialFinish() {

        // Sends the base command map alone, with no extra parameters.
        Map<String, Object> commandMap  = getCommandMap();
        super.postRpcData(getUrl(), commandMap, PlanetM.FreeTrialFinish.class);
    }

    private void execMagicCardInfo() {

        // Like execFreeTrialFinish, sends only the base command map.
        Map<String, Object> commandMap  = getCommandMap();
        super.postRpcData(getUrl(), commandMap, PlanetM.MagicCardInfo.class);
    }

    /**
     * VIP 설문 결과 전송
     */
    private void vipSurveyExecute() {

        // The (Class) cast on null in the post below picks the overload that takes a result class,
        // since this class also calls one taking a model instance and a bare null would not choose
        // between them.
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("surveyNo", parameter.get("surveyNo"));
        commandMap.put("surveyYN", parameter.get("surveyYN"));
        commandMap.put("stageNo", parameter.get("stageNo"));

        // 응답 모델 없이 요청
        super.postRpcData(getUrl(), commandMap, (Class) null);
    }
}
