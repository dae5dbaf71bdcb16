/*
 * Fetches user-related data, one module per instance. run matches the module path against six
 * constants and calls a private method. That method copies the values it needs from parameter into
 * a request map and passes the map to postRpcData together with a model class for the response.
 * profile and cardNotice are static entry points that add ownermid and start a thread; the other
 * modules need a caller to construct the thread and add their parameters before starting it. A
 * path matching no constant posts nothing.
 */
package kr.elbeza.minime.service.userinfo;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.common.ItemM;

public class UserInfoThread extends PocketColonyThread {

    /** 회원정보 */
    public static final String MODULE_USERINFO_PROFILE = "/rpc/userinfo/profile";

    /** 회원 프로필 꾸미기 정보  */
    public static final String MODULE_USERINFO_AVATAR = "/rpc/userinfo/avatar";

    /** 사진을 공유하면 응모권 지급 */
    public static final String MODULE_REPORT_PHOTOSHARE = "/rpc/social/share/photoshare";

    /** 포인트 사용/충전 Log 리스트 */
    public static final String MODULE_VIP_SHOP_HISTORY = "/rpc/vipShop/history";

    /** 포인트 소멸예정 시간 및 소멸예정 포인트 사용시간에 대한 출력문구 */
    public static final String MODULE_VIP_EXTINCT_DATE = "/rpc/vipShop/extinctPoint";

    /** 카드 프로필 정보 */
    public final static String MODULE_USER_CARD_INFO = "/rpc/card/profileInfo";



    /**
     * ownermid is added before start because the run path reads it back from parameter.
     */
    public static void profile(int mid, PocketColonyCompleteListener listener){
        UserInfoThread thread = new UserInfoThread(MODULE_USERINFO_PROFILE, listener);
        thread.addParam("ownermid",mid);
        thread.start();
    }

    /**
     * Differs from profile only in the module path, so run goes to execProfileMark; both responses
     * use ProfileM.
     */
    public static void cardNotice(int mid, PocketColonyCompleteListener listener){
        DebugManager.printLog("ProfileDialog", " cardNotice == mid :: " + mid);
        UserInfoThread thread = new UserInfoThread(MODULE_USER_CARD_INFO, listener);
        thread.addParam("ownermid",mid);
        thread.start();
    }

    /**
     * completeListener may be null, as the one-argument constructor passes; no method in this
     * class calls it directly.
     */
    public UserInfoThread(String moduleName, PocketColonyCompleteListener listener){
        this.moduleName = moduleName;
        this.completeListener = listener;
    }

    /**
     * 유저정보 가져오는 스레드
     * @param moduleName
     */
    public UserInfoThread(String moduleName) {
        this(moduleName,null);
    }

    @Override
    public void run() {
        DebugManager.printLog("ProfileDialog", "moduleName :: " +moduleName);
        // Comparing with constant.equals means a null moduleName just falls through without
        // throwing, and an unmatched value sends no request.
        if(MODULE_USERINFO_PROFILE.equals(moduleName)){
            execProfile();
        }
        else if(MODULE_USERINFO_AVATAR.equals(moduleName)){
            avatar();
        }
        else if(MODULE_REPORT_PHOTOSHARE.equals(moduleName)){
            photoShare();
        }
        else if(MODULE_VIP_SHOP_HISTORY.equals(moduleName)){
            vipShopHistory();
        }
        else if(MODULE_VIP_EXTINCT_DATE.equals(moduleName)){
            extinctDate();
        }
        else if (MODULE_USER_CARD_INFO.equals(moduleName)){
            execProfileMark();
        }

    }

    /**
     * 프로필내역 가져오기
     */
    private void execProfile() {
        // ownermid is copied as stored in parameter; profile supplies it from an int.
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        item.put("ownermid", parameter.get("ownermid"));
        super.postRpcData(super.getUrl(), item, ProfileM.class);

    }

    /**
     * 아바타정보 가져오기
     */
    private void avatar() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        item.put("ownermid", parameter.get("ownermid"));
        // Reads ownermid like execProfile but has no static helper here, so a caller must add
        // ownermid before start.
        super.postRpcData(super.getUrl(), item, AvatarM.class);
    }

    private void photoShare(){
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        // Only the module path is sent; the response model AvatarM.PhotoShare carries ticketcnt.
        super.postRpcData(super.getUrl(), item, AvatarM.PhotoShare.class);
    }
    /**
     * 포인트 사용/충전 Log 리스트
     */
    private void vipShopHistory() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        // historyType, rowno and rowcnt must all be added by the caller before start.
        item.put("historyType", parameter.get("historyType"));
        item.put("rowno", parameter.get("rowno"));
        item.put("rowcnt", parameter.get("rowcnt"));
        super.postRpcData(super.getUrl(), item, ItemM.class);
    }
    /**
     * 포인트 소멸예정 시간
     */
    private void extinctDate() {
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName",moduleName);
        // Same request shape as photoShare, but the response model is ItemM, as in vipShopHistory.
        super.postRpcData(super.getUrl(), item, ItemM.class);
    }

    /**
     * 프로필 내역 가져오기
     *
     */
    private void execProfileMark() {
        // Builds the same request as execProfile apart from the module path and this log line.
        DebugManager.printLog("ProfileDialog", " execProfileMark() mid == "+ parameter.get("ownermid"));
        Map<String, Object> item = new HashMap<>();
        item.put("moduleName", moduleName);
        item.put("ownermid", parameter.get("ownermid"));
        super.postRpcData(super.getUrl(), item, ProfileM.class);
    }
}
