/*
 * Runs each settings or promotion RPC on its own thread. A static entry method creates a
 * SettingThread for one module path, stores its arguments with addParam and calls start. run then
 * switches on moduleName to the matching method. That method builds the base command map and
 * copies the needed values out of parameter under fixed keys. It posts the map through the base
 * class's postRpcData, in most cases naming a SettingM result class. One instance serves one call,
 * and the listener given at construction is held in completeListener.
 */
package kr.elbeza.minime.service.setting;

import android.text.TextUtils;

import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.security.CryptUtil;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.startup.pocketTvSet;

import org.json.JSONObject;

public class SettingThread extends PocketColonyThread {

    private final static String TAG = SettingThread.class.getSimpleName();

    /**
     * Module paths double as the case labels in run; each must stay distinct, since two equal
     * constant strings would be duplicate case labels and fail to compile.
     */
    private static final String MODULE_MYPROFILE = "/rpc/setting/myprofile";
    private static final String MODULE_UPDATE_FROFILE = "/rpc/setting/updateProfileInfo";

    private static final String MODULE_GET_ACCOUNT_SETTING = "/rpc/setting/getaccountsetting";
    private static final String MODULE_SET_ACCOUNT_INFO = "/rpc/setting/setaccountinfo";
    private static final String MODULE_VISIT_MESSAGE = "/rpc/setting/visitmessage";
    private static final String MODULE_UPDATE_VISIT_MESSAGE = "/rpc/setting/updatevisitmessage";
    private static final String MODULE_PUSH_NOTICE = "/rpc/setting/pushnotice";
    private static final String MODULE_UPDATE_PUSH_NOTICE = "/rpc/setting/updatepushnotice";
    public static final String MODULE_FB_OPTIONS_INFO = "/rpc/setting/fboptionsinfo";
    public static final String MODULE_FB_OPTIONS_UPDATE = "/rpc/setting/updatefboptions";

    //setting config
    public static final String MODULE_ADVERTISE_OPTION = "/rpc/setting/pocketTv/save";

    public static final String MODULE_SET_PINGPONG_SETTING = "/rpc/setting/pingpong/save";
    public static final String MODULE_GET_PINGPONG_SETTING = "/rpc/setting/pingpong/get";

    public static final String MODULE_CHANGE_TO_GOOGLE_ACCOUNT = "/rpc/setting/changetogoogleaccount";
    public static final String MODULE_DISCONNECT_GOOGLE_ACCOUNT = "/rpc/setting/exitgoogleaccount";

    public static final String MODULE_PROMOTION_CODEREDEMPTION = "/rpc/promotion/coderedemption";

    /**
     * Fetches the profile; the listener is the only input, since no parameters are added.
     */
    public static void myProfile(PocketColonyCompleteListener completeListener) {
        new SettingThread(MODULE_MYPROFILE, completeListener).start();
    }

    /**
     * The keys added here must match the ones execUpdateProfile reads back from parameter.
     */
    public static void updateProfileInfo(String nickName, String profile, String recommendYn, PocketColonyCompleteListener completeListener) {
        SettingThread performThrtead = new SettingThread(MODULE_UPDATE_FROFILE, completeListener);
        performThrtead.addParam("nickname", nickName);
        performThrtead.addParam("profile", profile);
        performThrtead.addParam("recommendyn", recommendYn);
        performThrtead.start();
    }

    public static void getAccountSetting(PocketColonyCompleteListener completeListener) {
        new SettingThread(MODULE_GET_ACCOUNT_SETTING, completeListener).start();
    }

    /**
     * The raw password is stored in parameter. execSetAccountInfo replaces it with a CryptUtil.MD5
     * value, or with null when it is empty, before anything is posted.
     */
    public static void setAccountInfo(String email, String passwd, boolean isChangeMail, PocketColonyCompleteListener completeListener) {
        SettingThread performThrtead = new SettingThread(MODULE_SET_ACCOUNT_INFO, completeListener);
        performThrtead.addParam("email", email);
        performThrtead.addParam("passwd", passwd);
        performThrtead.addParam("ischangemail", isChangeMail);
        performThrtead.start();
    }

    public static void visitMessage(PocketColonyCompleteListener completeListener) {
        new SettingThread(MODULE_VISIT_MESSAGE, completeListener).start();
    }

    public static void updateVisitMessage(String message, PocketColonyCompleteListener completeListener) {
        SettingThread performThrtead = new SettingThread(MODULE_UPDATE_VISIT_MESSAGE, completeListener);
        performThrtead.addParam("message", message);
        performThrtead.start();
    }

    public static void pushNotice(PocketColonyCompleteListener completeListener) {
        new SettingThread(MODULE_PUSH_NOTICE, completeListener).start();
    }

    /**
     * Only isPocketTv is taken from the pocketTvSet argument; the same class is the result type in
     * updateAdverOption.
     */
    public static void adverticeSetting(pocketTvSet advterise, PocketColonyCompleteListener completeListener) {

        SettingThread performThrtead = new SettingThread(MODULE_ADVERTISE_OPTION, completeListener);
        performThrtead.addParam("pocketTv", advterise.isPocketTv);
        performThrtead.start();
    }


    /**
     * Copies every field of notice, including the deprecated p06 and p09, so a complete Data
     * object should be passed. For example, pass one returned by pushNotice with a few flags
     * changed.
     */
    public static void updatePushNotice(SettingM.PushNoticeResultData.Data notice, PocketColonyCompleteListener completeListener) {
        SettingThread performThrtead = new SettingThread(MODULE_UPDATE_PUSH_NOTICE, completeListener);
        performThrtead.addParam("pushngstart", notice.pushngstart);
        performThrtead.addParam("pushngend", notice.pushngend);
        performThrtead.addParam("p01", notice.p01);
        performThrtead.addParam("p02", notice.p02);
        performThrtead.addParam("p03", notice.p03);
        performThrtead.addParam("p04", notice.p04);
        performThrtead.addParam("p05", notice.p05);
        performThrtead.addParam("p06", notice.p06);
        performThrtead.addParam("p07", notice.p07);
        performThrtead.addParam("p08", notice.p08);
        performThrtead.addParam("p09", notice.p09);
        performThrtead.addParam("p10", notice.p10);
        performThrtead.addParam("p11", notice.p11);
        performThrtead.addParam("p12", notice.p12);
        performThrtead.addParam("p13", notice.p13);
        performThrtead.addParam("p14", notice.p14);
        performThrtead.start();
    }


    public static void getPingpongSetting(PocketColonyCompleteListener completeListener) {
        new SettingThread(MODULE_GET_PINGPONG_SETTING, completeListener).start();
    }


    /**
     * Keys are stored with the is prefix (isPingPong, isFollowPush, ...); execPingPongSetData
     * renames them when posting.
     */
    public static void setPingpongSetting(SettingM.PingPongSettingResultData.Data data, PocketColonyCompleteListener completeListener) {
        SettingThread performThrtead = new SettingThread(MODULE_SET_PINGPONG_SETTING, completeListener);
        performThrtead.addParam("isPingPong", data.isPingPong);
        performThrtead.addParam("isFollowPush", data.isFollowPush);
        performThrtead.addParam("isCommentPush", data.isCommentPush);
        performThrtead.addParam("commentOption", data.commentOption);
        performThrtead.addParam("isRepingPush", data.isRepingPush);
        performThrtead.addParam("repingOption", data.repingOption);
        performThrtead.start();
    }

    /**
     * Sends only the code; the reply is parsed as CodePromoResultData.
     */
    public static void updatePromoCode(String code, PocketColonyCompleteListener completeListener) {

        SettingThread performThrtead = new SettingThread(MODULE_PROMOTION_CODEREDEMPTION, completeListener);
        performThrtead.addParam("code", code);
        performThrtead.start();


    }

    /**
     * Private, so the static entry methods above are the way to start these modules with a
     * listener attached.
     */
    private SettingThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    /**
     * Sets only moduleName and does not assign completeListener. The Google account and FB option
     * modules have no static entry method here, so callers build them with this constructor and
     * supply their parameters themselves.
     */
    public SettingThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // The base run executes before dispatch, so whatever it sets up is in place before any
        // module method runs.
        super.run();
        // Selects the work by moduleName. A name matching no case falls to default, and the thread
        // ends without posting anything from here.
        switch (moduleName) {
            case MODULE_MYPROFILE:
                execMyProfile();
                break;
            case MODULE_UPDATE_FROFILE:
                execUpdateProfile();
                break;
            case MODULE_GET_ACCOUNT_SETTING:
                execGetAccountSetting();
                break;
            case MODULE_SET_ACCOUNT_INFO:
                execSetAccountInfo();
                break;
            case MODULE_VISIT_MESSAGE:
                execVisitMessage();
                break;
            case MODULE_UPDATE_VISIT_MESSAGE:
                execUpdateVisitMessage();
                break;
            case MODULE_PUSH_NOTICE:
                execPushNotice();
                break;
            case MODULE_UPDATE_PUSH_NOTICE:
                execUpdatePushNotice();
                break;
            case MODULE_CHANGE_TO_GOOGLE_ACCOUNT:
                changeToGoogleAccount();
                break;
            case MODULE_DISCONNECT_GOOGLE_ACCOUNT:
                disconnectGoogleAccount();
                break;
            case MODULE_FB_OPTIONS_INFO:
                fbOptionsInfo();
                break;
            case MODULE_FB_OPTIONS_UPDATE:
                updateFbOptions();
                break;
            case MODULE_PROMOTION_CODEREDEMPTION:
                exeCodePromotion();
                break;
            case MODULE_ADVERTISE_OPTION:
                updateAdverOption();
                break;
            case MODULE_GET_PINGPONG_SETTING:
                execPingPongGetData();
                break;
            case MODULE_SET_PINGPONG_SETTING:
                execPingPongSetData();
                break;

            default:
                break;
        }
    }

    /**
     * Expects access_token and email in parameter. The reply is parsed as AcountInfoResultData,
     * the same shape as the account-setting fetch.
     */
    public void changeToGoogleAccount() {
        Map changeMap = getCommandMap();
        changeMap.put("access_token", parameter.get("access_token"));
        changeMap.put("email", parameter.get("email"));
        super.postRpcData(
                super.getUrl(),
                changeMap,
                SettingM.AcountInfoResultData.class
        );
    }

    /**
     * Sends the pocketTv flag stored by adverticeSetting and expects a pocketTvSet reply.
     */
    public void updateAdverOption() {
        Map adverOption = getCommandMap();
        adverOption.put("pocketTv", parameter.get("pocketTv"));
        super.postRpcData(
                super.getUrl(),
                adverOption,
                pocketTvSet.class
        );
    }

    /**
     * Posts only the base command map, with no extra keys, and expects an AcountInfoResultData
     * reply.
     */
    public void disconnectGoogleAccount() {
        Map<String, Object> changeMap = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                changeMap,
                SettingM.AcountInfoResultData.class
        );
    }

    /**
     * Posts only the base command map and expects FBOptionsInfoResultData.
     */
    public void fbOptionsInfo() {
        Map<String, Object> fboption = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                fboption,
                SettingM.FBOptionsInfoResultData.class);
    }

    /**
     * Posts fpopen with no result class, the same two-argument form used by the other update calls
     * here.
     */
    public void updateFbOptions() {
        Map upDateInforMap = getCommandMap();
        upDateInforMap.put("fpopen", parameter.get("fpopen"));
        super.postRpcData(
                super.getUrl(),
                upDateInforMap
        );
    }

    /**
     * Posts the bare command map and names MyProfileResultData as the result type.
     */
    private void execMyProfile() {
        Map<String, Object> profileData = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                profileData,
                SettingM.MyProfileResultData.class
        );
    }

    /**
     * Uses the two-argument postRpcData, so no result model is named for profile updates.
     */
    private void execUpdateProfile() {
        Map upDateInforMap = getCommandMap();
        upDateInforMap.put("nickname", parameter.get("nickname"));
        upDateInforMap.put("profile", parameter.get("profile"));
        upDateInforMap.put("recommendyn", parameter.get("recommendyn"));
        super.postRpcData(
                super.getUrl(),
                upDateInforMap
        );
    }

    /**
     * Posts the bare command map; the reply shape matches setaccountinfo and the Google account
     * calls.
     */
    private void execGetAccountSetting() {
        Map<String, Object> accountMap = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                accountMap,
                SettingM.AcountInfoResultData.class
        );
    }

    private void execSetAccountInfo() {
        Map accountInfo = getCommandMap();
        accountInfo.put("email", parameter.get("email"));

        // An empty password is sent as null rather than hashed. Any other value is replaced by
        // CryptUtil.MD5 of its string form, so the plain text never enters accountInfo.
        if (TextUtils.isEmpty(parameter.get("passwd").toString())) {
            accountInfo.put("passwd", null);
        } else {
            accountInfo.put("passwd", CryptUtil.MD5(parameter.get("passwd").toString()));
        }

        accountInfo.put("ischangemail", parameter.get("ischangemail"));


        // This module handles the response itself instead of naming a result class. The response
        // object is filled by the call, and the returned JSONObject is read below.
        JsonResultModel response = new JsonResultModel<>();

        // Uses getSecureUrl and makeParameters, unlike every other module in this class, which
        // posts its command map to getUrl.
        JSONObject jobject = super.postRpcData(super.getSecureUrl(), super.makeParameters(accountInfo), response);

        // Stays null if the call did not succeed or resultData could not be parsed; the listener
        // then receives a null result.
        SettingM.AcountInfoResultData responseModelM = null;


        if (response.success) {
            try {
                // resultData is read as a string and parsed separately. A missing key or bad JSON
                // is caught and printed, leaving responseModelM null.
                responseModelM = (SettingM.AcountInfoResultData) JsonUtil.parseJson(jobject.getString("resultData"), SettingM.AcountInfoResultData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is notified on success and failure alike, with whatever model was parsed
        // attached to response first.
        if (completeListener != null) {
            response.setResultData(responseModelM);
            completeListener.onCompleteAction(response);
        }
    }

    /**
     * Posts the bare command map and names VisitMessageResultData as the result type.
     */
    private void execVisitMessage() {
        Map<String, Object> visitMessage = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                visitMessage,
                SettingM.VisitMessageResultData.class
        );
    }

    /**
     * Sends message with no result class.
     */
    private void execUpdateVisitMessage() {
        Map upDateInforMap = getCommandMap();
        upDateInforMap.put("message", parameter.get("message"));
        super.postRpcData(
                super.getUrl(),
                upDateInforMap
        );
    }

    /**
     * The reply is parsed as PushNoticeResultData, whose Data can be edited and passed back to
     * updatePushNotice.
     */
    private void execPushNotice() {
        Map<String, Object> pushNoticeData = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                pushNoticeData,
                SettingM.PushNoticeResultData.class
        );
    }

    /**
     * Reads the sixteen keys written by updatePushNotice; request keys are identical to the
     * parameter keys.
     */
    private void execUpdatePushNotice() {
        Map upDateInforMap = getCommandMap();
        upDateInforMap.put("pushngstart", parameter.get("pushngstart"));
        upDateInforMap.put("pushngend", parameter.get("pushngend"));
        upDateInforMap.put("p01", parameter.get("p01"));
        upDateInforMap.put("p02", parameter.get("p02"));
        upDateInforMap.put("p03", parameter.get("p03"));
        upDateInforMap.put("p04", parameter.get("p04"));
        upDateInforMap.put("p05", parameter.get("p05"));
        upDateInforMap.put("p06", parameter.get("p06"));
        upDateInforMap.put("p07", parameter.get("p07"));
        upDateInforMap.put("p08", parameter.get("p08"));
        upDateInforMap.put("p09", parameter.get("p09"));
        upDateInforMap.put("p10", parameter.get("p10"));
        upDateInforMap.put("p11", parameter.get("p11"));
        upDateInforMap.put("p12", parameter.get("p12"));
        upDateInforMap.put("p13", parameter.get("p13"));
        upDateInforMap.put("p14", parameter.get("p14"));
        super.postRpcData(
                super.getUrl(),
                upDateInforMap
        );
    }


    /**
     * Posts the code stored by updatePromoCode and names CodePromoResultData as the result type.
     */
    public void exeCodePromotion() {
        Map codePromo = getCommandMap();
        codePromo.put("code", parameter.get("code"));

        super.postRpcData(
                super.getUrl(),
                codePromo,
                SettingM.CodePromoResultData.class
        );

    }


    /**
     * Unlike the other update methods, keys are renamed on the way out. Parameter isPingPong
     * becomes pingPong, isFollowPush becomes followPush, isCommentPush becomes commentPush and
     * isRepingPush becomes repingPush. commentOption and repingOption keep their names.
     */
    public void execPingPongSetData() {
        Map pingPongMap = getCommandMap();

        pingPongMap.put("pingPong", parameter.get("isPingPong"));
        pingPongMap.put("followPush", parameter.get("isFollowPush"));
        pingPongMap.put("commentPush", parameter.get("isCommentPush"));
        pingPongMap.put("commentOption", parameter.get("commentOption"));
        pingPongMap.put("repingPush", parameter.get("isRepingPush"));
        pingPongMap.put("repingOption", parameter.get("repingOption"));
        // Logs the outgoing map through DebugManager before posting.
        DebugManager.printObject(pingPongMap, "execPingPongSetData");
        super.postRpcData(
                super.getUrl(),
                pingPongMap
        );
    }

    /**
     * The reply is parsed as PingPongSettingResultData, whose Data uses the is-prefixed names that
     * setPingpongSetting expects.
     */
    public void execPingPongGetData() {

        Map<String, Object> pingPongData = getCommandMap();
        super.postRpcData(
                super.getUrl(),
                pingPongData,
                SettingM.PingPongSettingResultData.class);

    }
}
