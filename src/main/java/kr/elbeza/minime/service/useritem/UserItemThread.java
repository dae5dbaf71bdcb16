/*
 * Sends item and coordination requests, one per instance. run switches on the module path set at
 * construction to call a private method, which copies that module's keys from parameter into a
 * request map and posts it with a response model class. The two shop purchase paths are private
 * constants, so outside code cannot name them; shopChkHaving and shopBuy add itemnolist, attach a
 * listener and start the thread. The buy request is the odd one: it goes to the secure bill URL
 * with a JsonResultModel, and this class passes that result to the listener itself.
 */
package kr.elbeza.minime.service.useritem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.common.ChkHavingResultData;
import kr.elbeza.minime.service.common.ItemM;

public class UserItemThread extends PocketColonyThread {

    /** 아이템 리스트 가져오기 */
    public static final String MODULE_USER_ITEM_LIST = "/rpc/useritem/item/list";
    /** 옷입은 뒤 정보 업데이트 */
    public static final String MODULE_ITEM_UPDATE = "/rpc/useritem/item/update";

    /**
     * 코디네이션 정보
     * */
    public static final String MODULE_USER_ITEM_COORDINATE_INFO = "/rpc/useritem/coordinate/info";
    /**
     * 코디네이션 삭제
     * */
    public static final String MODULE_USER_ITEM_COORDINATE_DELETE = "/rpc/useritem/coordinate/delete";
    /**
     * 코디네이션 추가
     * */
    public static final String MODULE_USER_ITEM_COORDINATE_ADD = "/rpc/useritem/coordinate/add";
    /**
     * 코디네이션 상세 정보
     * */
    public static final String MODULE_USER_ITEM_COORDINATE_DETAIL = "/rpc/useritem/coordinate/detail";
    /** 
     * 코디네이션 리스트 정보 
     * */
    public static final String MODULE_USER_ITEM_COORDINATE_LIST = "/rpc/useritem/coordinate/list";

    /**
     * 아이템 구매가능 여부 체크
     */
    private static final String MODULE_SHOP_CHKHAVING = "/rpc/useritem/shop/chkhaving";

    /**
     * 아이템 구매
     */
    private static final String MODULE_SHOP_BUY = "/rpc/useritem/shop/buy";

    /**
     * 아이템 리스트 구매 리스트
     */
    public static final String MODULE_SHOP_ITEMLIST = "/rpc/useritem/shop/itemlist";


    /**
     * Parameters are added before start because the run path reads them back from parameter.
     */
    public static void shopChkHaving(List<Integer> itemnolist, PocketColonyCompleteListener listener){
        UserItemThread thread = new UserItemThread(MODULE_SHOP_CHKHAVING, listener);
        thread.addParam("itemnolist",itemnolist);
        thread.start();
    }

    /**
     * Same setup as shopChkHaving but routed to execShopBuy, which reports to the listener
     * directly.
     */
    public static void shopBuy(List<Integer> itemnolist, PocketColonyCompleteListener listener){
        UserItemThread thread = new UserItemThread(MODULE_SHOP_BUY, listener);
        thread.addParam("itemnolist",itemnolist);
        thread.start();
    }


    /**
     * 유저 아이템 정보를 불러오기 위한 스레드
     * @param moduleName
     */
    private UserItemThread(String moduleName, PocketColonyCompleteListener listener) {
        // Only this private constructor sets a listener; the public one-argument constructor
        // passes null.
        this.moduleName = moduleName;
        this.completeListener = listener;
    }

    public UserItemThread(String moduleName) {
        this(moduleName, null);
    }

    @Override
    public void run() {
        // A switch on a String throws NullPointerException if moduleName is null. A path matching
        // no case sends no request.
        switch (moduleName){
            case MODULE_USER_ITEM_LIST : userItemList(); break;
            case MODULE_ITEM_UPDATE : userItemUpdate(); break;
            case MODULE_SHOP_ITEMLIST : shopItemList(); break;
            case MODULE_USER_ITEM_COORDINATE_INFO : coordiInfo(); break;
            case MODULE_USER_ITEM_COORDINATE_DELETE : coordiDelete(); break;
            case MODULE_USER_ITEM_COORDINATE_ADD : coordiAdd(); break;
            case MODULE_USER_ITEM_COORDINATE_DETAIL : coordiDetail(); break;
            case MODULE_USER_ITEM_COORDINATE_LIST : coordiList(); break;
            case MODULE_SHOP_CHKHAVING : execShopChkHaving(); break;
            case MODULE_SHOP_BUY : execShopBuy(); break;
        }
    }
    /**
     * 유저 아이템 정보 출력
     */
    private void userItemList() {
        Map<String , Object> item = new HashMap<>();
        item.put("moduleName", moduleName);
        // Six keys are taken from parameter here, while shopItemList sends the same set without
        // searchword.
        item.put("category", parameter.get("category"));
        item.put("itemtype", parameter.get("itemtype"));
        item.put("rowcnt", parameter.get("rowcnt"));
        item.put("rowno", parameter.get("rowno"));
        item.put("order", parameter.get("order"));
        item.put("searchword", parameter.get("searchword"));
        super.postRpcData(super.getUrl(), item, ItemM.class);
    }

    /**
     * 유저 상점 아이템 정보 출력
     */
    private void shopItemList() {
        Map<String , Object> item = new HashMap<>();
        item.put("moduleName", moduleName);
        item.put("category", parameter.get("category"));
        item.put("itemtype", parameter.get("itemtype"));
        item.put("rowcnt", parameter.get("rowcnt"));
        item.put("rowno", parameter.get("rowno"));
        item.put("order", parameter.get("order"));
        super.postRpcData(super.getUrl(), item, ItemM.class);
    }


    /**
     * 유저 아이템 셋팅시  업데이트
     */
    private void userItemUpdate() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        // faceitems and items use the same names as the two lists of AvatarM.UpdateItemModel,
        // which getUpdateModel builds.
        item.put("faceitems", parameter.get("faceitems"));
        item.put("items", parameter.get("items"));
        super.postRpcData(super.getUrl(), item, ItemM.class);
    }

    /**
     * 유저 코디정보 가져오기
     */
    private void coordiInfo() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        super.postRpcData(super.getUrl(), item, CoordinationM.CoordiInfo.class);

    }

    /**
     * 유저코디 데이터 삭제
     */
    private void coordiDelete() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        // Only coordseq is sent besides the module path, and the response model is the outer
        // CoordinationM rather than a nested class.
        item.put("coordseq",parameter.get("coordseq"));
        super.postRpcData(super.getUrl(), item, CoordinationM.class);

    }
    /**
     * 유저코디 등록
     */
    private void coordiAdd() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        item.put("faceitems",parameter.get("faceitems"));
        item.put("items",parameter.get("items"));
        // Besides the two item lists, coordiAdd sends photopath and version, the same names as
        // CoordiThumb's fields, and reads a CoordiSeq back.
        item.put("photopath",parameter.get("photopath"));
        item.put("version",parameter.get("version"));
        super.postRpcData(super.getUrl(), item, CoordinationM.CoordiSeq.class);
    }
    /**
     * 유저코디 상세보기
     */
    private void coordiDetail() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        item.put("coordseq",parameter.get("coordseq"));
        super.postRpcData(super.getUrl(), item, CoordinationM.CoordiDetail.class);
    }
    /**
     * 유저코디 리스트 가져오기
     */
    private void coordiList() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        // rowcnt, rowno and order mirror the paging fields of CoordList, the response model used
        // here.
        item.put("rowcnt",parameter.get("rowcnt"));
        item.put("rowno",parameter.get("rowno"));
        item.put("order",parameter.get("order"));
        super.postRpcData(super.getUrl(), item, CoordinationM.CoordList.class);

    }

    private void execShopChkHaving() {
        // getCommandMap supplies the starting map in place of the new HashMap with moduleName that
        // the other methods build; only itemnolist is added to it.
        Map<String, Object> item = getCommandMap();
        item.put("itemnolist",parameter.get("itemnolist"));
        postRpcData(getUrl(), item, ChkHavingResultData.class);
    }

    private void execShopBuy() {
        Map<String, Object> item = getCommandMap();
        item.put("itemnolist",parameter.get("itemnolist"));
        JsonResultModel result = new JsonResultModel();
        // As in UserEnergyThread.recoverByDona, the map goes through makeParameters to
        // getSecureBillUrl with a JsonResultModel to fill. The listener then receives that result,
        // so the null check covers instances built with the public constructor.
        super.postRpcData(super.getSecureBillUrl(), super.makeParameters(item),result);
        if(completeListener!=null) completeListener.onCompleteAction(result);
    }
}
