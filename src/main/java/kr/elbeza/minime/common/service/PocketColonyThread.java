/*
 * Sends RPC requests for subclasses over an open websocket or over HTTP, turns the JSON reply into
 * a JsonResultModel, and passes it to the registered complete listener after recording the server
 * time in the director. The private postRpcData chooses the transport. When the websocket is
 * enabled and open, it sends a message tagged with a random payload and arms a timer that
 * interrupts that payload after the network timeout. It then blocks on LOCK until wsCallbackkData
 * becomes non-null. It uses processHttpPostRpcData instead when the socket is closed, the send
 * fails, or the reply reports an interrupt. The bind methods copy the amount, stomach, user info,
 * level and medal sections of a reply into a model, and push some of those values to the native
 * layer through JNIInterface.set.
 */
package kr.elbeza.minime.common.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.model.WebSocketOnMessage;
import kr.elbeza.minime.common.util.BaseThread;
import kr.elbeza.minime.common.util.HttpUtils;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.common.MedalVo;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.common.UserInfoVo;
import kr.elbeza.minime.service.common.UserLevelVo;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PocketColonyThread extends BaseThread implements WebSocketOnMessage {
    /**
     * Monitor that the websocket branch waits on; code that stores a reply through
     * setWsCallbackkData must notify it, or the wait only ends on an interrupt.
     */
    public final Object LOCK = new Object();

    protected static String SERVER_P_KEY = "qG#_IY^2";
    private static String TAG = "PocketColonyThread";

    protected PocketColonyCompleteListener completeListener;

    /**
     * A new timer is created for each websocket request; cancelTimer stops it once a reply arrives
     * or the send fails, so the interrupt fires only if the network timeout passes first.
     */
    private Timer timer;
    /**
     * Reply slot for the websocket path: cleared to null before each send, filled through
     * setWsCallbackkData, and read after the wait on LOCK.
     */
    private JsonResultModel wsCallbackkData;
    /**
     * Raw JSON of the websocket reply; it becomes the returned response string when the websocket
     * path succeeds.
     */
    private String responseWsJson;
    private String payload;

    public void setResponseWsJson(String responseWsJson){
        this.responseWsJson = responseWsJson;
    }

    public String getResponseWsJson(){
        return this.responseWsJson;
    }

    public String getPayload(){
        return this.payload;
    }

    public void setPayload(String payload){
        this.payload = payload;
    }

    /**
     * Both the global WEBSOCKET_ACTIVE flag and the service locator's isEnableWSTime must hold;
     * the locator is not consulted when the flag is off.
     */
    protected boolean isSupportWebSocket(){
        if(Variables.WEBSOCKET_ACTIVE == false)
            return false;
        ServiceLocator svcLocator = ServiceLocator	.getInstance();
        return svcLocator.isEnableWSTime();
    }

    public String getModuleName(){
        return moduleName;
    }

    /**
     * Holds the typeOfT passed to the latest postRpcData call, or null after the untyped
     * overloads.
     */
    public Class getJsonResultObjectType(){
        return jsonResultObjectType;
    }

    public void setWsCallbackkData(JsonResultModel wsCallbackkData){
        this.wsCallbackkData = wsCallbackkData;
    }

    /**
     * The local clock is stamped on every call, but the server time only for a non-null model; the
     * skip flag suppresses only the listener, and exceptions thrown by the listener are caught and
     * printed.
     */
    private void doCompleteListener(JsonResultModel jsonResultModel, boolean isContainSkipCallBack){
        try{
            PocketColonyDirector.getInstance().setServerTimeStamp(System.currentTimeMillis());
            if(jsonResultModel != null)
                PocketColonyDirector.getInstance().setServerTime(jsonResultModel.getTime());

            if(isContainSkipCallBack == true)
                return;

            if(completeListener != null && jsonResultModel != null)
                completeListener.onCompleteAction(jsonResultModel);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static final String COMMON_PARAM_MODULENAME = "moduleName";
    /**
     * Untyped request: the listener is notified, there is no callback model, and the request tag
     * is -1.
     */
    protected String postRpcData(String uri, Map<String, Object> params){
        return postRpcData(uri, params, null, false, null, -1);
    }

    /**
     * Same as the untyped call, but the skip flag keeps the complete listener silent; callers read
     * the outcome from callbackResult instead.
     */
    protected String postRpcDataWithoutCallback(String uri, Map<String, Object> params,
        JsonResultModel callbackResult){
        return postRpcData(uri, params, null, true, callbackResult, -1);
    }

    /**
     * Always uses HTTP. Any exception, including a null JSON object from the HTTP layer, leaves
     * the returned string null.
     */
    protected String postHttpRpcDataWithoutCallback(String uri, Map<String, Object> params,
        JsonResultModel callbackResult){
        String responseData = null;

        try{
            JSONObject jsonObj =
                processHttpPostRpcData(uri, params, null, true, callbackResult, -1);
            responseData = jsonObj.toString();
        }catch(Exception e){
            String code = e.getMessage();
        }
        return responseData;
    }

    protected String postRpcData(String uri, Map<String, Object> params, Class typeOfT){
        return postRpcData(uri, params, typeOfT, false, null, -1);
    }

    /**
     * requestTag is copied onto the result model's requestTag before the listener sees it.
     */
    protected String postRpcData(String uri, Map<String, Object> params, Class typeOfT,
        int requestTag){
        return postRpcData(uri, params, typeOfT, false, null, requestTag);
    }

    protected Class jsonResultObjectType;

    private String postRpcData(String uri, Map<String, Object> params, Class typeOfT,
        boolean isContainSkipCallBack, JsonResultModel callbackResult, int requestTag){
        DebugManager.printLog(TAG, "URL ::: " + uri);
        String responseData = null;

        try{
            // kept in a field because the parametric type cannot be resolved without it
            this.jsonResultObjectType =
                typeOfT;

            final ServiceLocator svcLocator = ServiceLocator.getInstance();
            isSupportWebSocket();
            // profileInfo requests always go over HTTP, even when the websocket is available.
            boolean isEnableWS =
                (uri.contains("rpc/card/profileInfo") ? false : isSupportWebSocket());
            if(isEnableWS){
                // While the socket is closed, a connection is started asynchronously and this
                // request is served over HTTP, so only later requests can use the socket.
                if(svcLocator.isWebSocketOpened() == false){
                    svcLocator.connectAsyncWebSocket();

                    JSONObject jsonObj =
                        processHttpPostRpcData(uri, params, typeOfT, isContainSkipCallBack,
                            callbackResult, requestTag);
                    responseData = jsonObj.toString();

                }else{
                    // 웹소켓 호출
                    final String payload = UUID.randomUUID().toString();
                    // The UUID payload identifies this request to interruptWebSocket; if no reply
                    // arrives within getNetworkTimeoutMS, the timer interrupts it.
                    timer = new Timer();
                    timer.schedule(new TimerTask(){
                        @Override
                        public void run(){
                            svcLocator.interruptWebSocket(payload);
                        }
                    }, PocketColonyDirector.getInstance().getNetworkTimeoutMS());

                    // this endpoint is always answered over HTTP
                    wsCallbackkData = null;
                    // wsCallbackkData was cleared just above, before sending, so the wait below
                    // cannot pick up a reply left by an earlier request.
                    boolean isSendSuccess = uri.contains("rpc/social/notify/reason") ? false
                        : svcLocator.sendWSMessage(this, params, payload);
                    if(uri.contains("rpc/social/notify/reason"))
                        isSendSuccess = false;

                    // The timer is cancelled first so it cannot interrupt a payload that was never
                    // sent.
                    if(isSendSuccess == false){
                        cancelTimer();

                        JSONObject jsonObj =
                            processHttpPostRpcData(uri, params, typeOfT, isContainSkipCallBack,
                                callbackResult, requestTag);
                        responseData = jsonObj.toString();

                    }else{
                        synchronized(LOCK){
                            try{
                                // The while loop rechecks the slot after every wakeup, so only a
                                // non-null reply or an interrupt ends the wait.
                                while(wsCallbackkData == null)
                                    LOCK.wait();
                                cancelTimer();
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }
                        }

                        // fall back to HTTP when the websocket request was interrupted
                        if(wsCallbackkData != null && wsCallbackkData.isSuccess() == false
                            && wsCallbackkData.isInterruptError()){
                            JSONObject jsonObj =
                                processHttpPostRpcData(uri, params, typeOfT, isContainSkipCallBack,
                                    callbackResult, requestTag);
                            responseData = jsonObj.toString();

                        }else{
                            // On success the reply carries the caller's tag, goes to the listener,
                            // is embedded into callbackResult, and the raw JSON stored through
                            // setResponseWsJson is returned.
                            wsCallbackkData.requestTag = requestTag;
                            doCompleteListener(wsCallbackkData, isContainSkipCallBack);

                            if(callbackResult != null)
                                callbackResult.setEmbeddedReturnModel(wsCallbackkData);
                            responseData = getResponseWsJson();

                            // The event badge from the director's current user info replaces the
                            // reply's value. If the reply has no user info, the outer catch
                            // swallows the exception and the responseData already set is still
                            // returned.
                            if(PocketColonyDirector.getInstance().getUserInfo() != null){
                                wsCallbackkData.getUserInfo().setEventBadge(
                                    PocketColonyDirector	.getInstance()
                                                            .getUserInfo()
                                                            .getEventBadge());
                            }
                        }
                    }
                }

            }else{
                JSONObject jsonObj =
                    processHttpPostRpcData(uri, params, typeOfT, isContainSkipCallBack,
                        callbackResult, requestTag);
                responseData = jsonObj.toString();
            }

        }catch(Exception e){
            // Failures end here: the message is not used further, and responseData stays null
            // unless it was assigned before the throw.
            String code = e.getMessage();
        }

        return responseData;
    }

    /**
     * Exceptions are caught, so a call before any timer exists does nothing.
     */
    private void cancelTimer(){
        try{
            timer.cancel();
        }catch(Exception e){

        }
    }

    /**
     * The inherited postRpcData fills resultModel while returning the JSON. Untyped or empty
     * replies are copied into callbackResult field by field. Typed replies are parsed again by
     * Jackson into a JsonResultModel of the requested type.
     */
    private JSONObject processHttpPostRpcData(String uri, Map<String, Object> params, Class typeOfT,
        boolean isContainSkipCallBack, JsonResultModel callbackResult, int requestTag)
        throws Exception{
        DebugManager.printLog(TAG, "processHttpPostRpcData start  // url = " + uri);

        JSONObject jsonObj = null;
        final JsonResultModel resultModel = new JsonResultModel();

        jsonObj =
            super.postRpcData(uri, super.makeParameters(params), resultModel);
        // For example, postRpcData(uri, params) has a null typeOfT and takes this branch; the
        // listener then receives resultModel rather than a typed model.
        if(typeOfT == null || jsonObj == null){
            if(callbackResult != null){
                callbackResult.setSuccess(resultModel.success);
                callbackResult.setIncMedalList(resultModel.getIncMedalList());
                callbackResult.setAmount(resultModel.getAmount());
                callbackResult.setStomach(resultModel.getStomach());
                callbackResult.setUserLevel(resultModel.getUserLevel());
                // The common message list is copied only when present, so callbackResult keeps its
                // previous list otherwise.
                if(resultModel.hasCommonMessage())
                    callbackResult.setCommonMessageList(resultModel.getCommonMessageList());
                callbackResult.setEmbeddedReturnModel(resultModel.getEmbeddedReturnModel());
                callbackResult.setEcode(resultModel.getEcode());
            }

            doCompleteListener(resultModel, isContainSkipCallBack);

            // May return null; the callers' toString then throws, and they return null.
            return jsonObj;
        }

        final ObjectMapper objectMapper = new ObjectMapper();
        // The element type comes from the jsonResultObjectType field, which postRpcData sets to
        // this same typeOfT before calling here.
        JavaType type = objectMapper	.getTypeFactory()
                                        .constructParametricType(JsonResultModel.class,
                                            jsonResultObjectType);
        JsonResultModel returnModel =
            (JsonResultModel)objectMapper.readValue(jsonObj.toString(), type);
        returnModel.requestTag = requestTag;

        // The stomach already set on resultModel by the base call replaces the one Jackson read.
        if(resultModel.hasStomach()){
            returnModel.setStomach(resultModel.getStomach());
        }

        doCompleteListener(returnModel, isContainSkipCallBack);

        return jsonObj;
    }

    public void setCompleteListener(PocketColonyCompleteListener completeListener){
        this.completeListener = completeListener;
    }

    /**
     * makeUrl's second flag selects the bill variant and its third flag the secure variant, as the
     * getters below pair them.
     */
    protected String getUrl(){
        return HttpUtils.makeUrl(this.moduleName, false, false);
    }

    protected String getSecureUrl(){
        return HttpUtils.makeUrl(this.moduleName, false, true);
    }

    @SuppressWarnings("unused")
    @Deprecated
    protected String getSecureUrlWithAvtPathComponent(){
        return HttpUtils.makeUrlWithAvtPathComponent(this.moduleName, false, true, true);
    }

    protected String getBillUrl(boolean isSecureUrl){
        return HttpUtils.makeUrl(this.moduleName, true, isSecureUrl);
    }

    protected String getSecureBillUrl(){
        return HttpUtils.makeUrl(this.moduleName, true, true);
    }

    @SuppressWarnings("unused")
    @Deprecated
    protected String getChargeUrl(){
        return HttpUtils.makeChargeUrl(this.moduleName, false);
    }

    @SuppressWarnings("unused")
    @Deprecated
    protected String getsecureChargeUrl(){
        return HttpUtils.makeChargeUrl(this.moduleName, true);
    }

    /**
     * The userLevel section is read as text and parsed again as its own object; a missing key
     * throws and is swallowed, leaving the model's level unchanged.
     */
    private void bindUserLevel(JsonResultModel resultModel, JSONObject obj){
        try{
            String userLevelString = obj.getString("userLevel");

            if(userLevelString == null)
                return;

            obj = new JSONObject(userLevelString);

            UserLevelVo vo = new UserLevelVo();
            vo.setCurrentLevelMaxExp(obj.getInt("currentLevelMaxExp"));
            vo.setMaxLevelMaster(obj.getInt("maxLevelMaster"));
            vo.setUserLevelExp(obj.getInt("userLevelExp"));
            vo.setUserColonianLevel(obj.getInt("userColonianLevel"));
            resultModel.setUserLevel(vo);

        }catch(Exception e){
        }
    }

    /**
     * nickname, starSignid and cookPoint are required; the other keys fall back to 0, false, "" or
     * a style grade of 10 when null or absent.
     */
    private void bindUserInfo(JsonResultModel resultModel, JSONObject obj){
        try{
            String userInfoString = obj.getString("userInfo");
            if(userInfoString == null)
                return;

            obj = new JSONObject(userInfoString);
            UserInfoVo vo = new UserInfoVo();
            vo.setNickname(obj.getString("nickname"));
            vo.setStarSignid(obj.getInt("starSignid"));
            vo.setCookPoint(obj.getInt("cookPoint"));
            vo.setShowCount(obj.isNull("showCount") ? 0 : obj.getInt("showCount"));
            vo.setIsElbezaAd(obj.isNull("isElbezaAd") ? false : obj.getBoolean("isElbezaAd"));
            vo.setUnitCount(obj.isNull("unitCount") ? 0 : obj.getInt("unitCount"));
            vo.setPocketTvAdType(obj.isNull("pocketTvAdType") ? "" : obj.getString("pocketTvAdType"));
            vo.setIsPocketTvShow(obj.isNull("isPocketTvShow") ? false : obj.getBoolean("isPocketTvShow"));
            vo.setEventBadge(obj.isNull("isEventBadge") ? false : obj.getBoolean("isEventBadge"));
            vo.setStyleGradeNo(obj.isNull("styleGradeNo") ? 10 : obj.getInt("styleGradeNo"));

            // A missing vipPoint keeps the director's current value when it is at least 1: a
            // director holding 5 gives 5, and one holding 0 gives 0.
            if(PocketColonyDirector.getInstance().getVipPoint() < 1)
                vo.setVipPoint(obj.isNull("vipPoint") ? 0 : obj.getInt("vipPoint"));
            else
                vo.setVipPoint(obj.isNull("vipPoint") ? PocketColonyDirector.getInstance().getVipPoint() : obj.getInt("vipPoint"));

            if(PocketColonyDirector.getInstance().getVipPointExtinctTime() < 1)
                vo.setVipPointExtinctTime(obj.isNull("vipPointExtinctTime") ? 0 : obj.getLong("vipPointExtinctTime"));
            else
                vo.setVipPointExtinctTime(obj.isNull("vipPointExtinctTime") ? PocketColonyDirector.getInstance().getVipPointExtinctTime() : obj.getLong("vipPointExtinctTime"));

            resultModel.setUserInfo(vo);
        }catch(Exception e){
        }
    }

    /**
     * stomachMax, past_second, rate, stomach and incAmount are required; a missing one leaves the
     * model's stomach unset.
     */
    private void bindStomach(JsonResultModel resultModel, JSONObject obj){
        try{
            String stomachString = obj.getString("stomach");
            if(stomachString == null)
                return;

            obj = new JSONObject(stomachString);
            StomachVo vo = new StomachVo();
            vo.setStomachMax(obj.getInt("stomachMax"));
            vo.setPast_second(obj.getLong("past_second"));
            vo.setRate(obj.getInt("rate"));
            vo.setStomach(obj.getInt("stomach"));
            // The regeneration base is the model time in seconds: 12,345,678 ms becomes 12,345.
            vo.setRegenerateBaseTime(resultModel.getTime() / 1000);
            vo.setIncAmount(obj.getInt("incAmount"));

            if(obj.isNull("isElbezaAd") == false){
                vo.setIsElbezaAd(obj.getBoolean("isElbezaAd"));
            }else{
                vo.setIsElbezaAd(false);
            }

            if(obj.isNull("pocketTvAdType") == false){
                vo.setPocketTvAdType(obj.getString("pocketTvAdType"));
            }else{
                // This default is "HP", whereas bindUserInfo and the native payload use "" for a
                // missing pocketTvAdType.
                vo.setPocketTvAdType("HP");
            }

            if(obj.isNull("isPocketTvShow") == false){
                vo.setIsPocketTvShow(obj.getBoolean("isPocketTvShow"));
            }else{
                vo.setIsPocketTvShow(false);
            }

            resultModel.setStomach(vo);
        }catch(Exception e){
        }
    }

    /**
     * Reads the amount section and pushes either a reward animation or the plain balance to the
     * native layer.
     */
    private void bindAmount(JsonResultModel resultModel, JSONObject obj){
        try{
            String amountString = obj.getString("amount");
            if(amountString == null)
                return;

            obj = new JSONObject(amountString);
            AmountVo vo = new AmountVo();
            vo.setDonapayamt(obj.getInt("donapayamt"));
            vo.setDonafreeamt(obj.getInt("donafreeamt"));

            vo.setAnidona(obj.getInt("anidona"));

            // The native donut animation is re-initialised with the new total when either stored
            // balance is zero; free 30 plus paid 20 initialises it with 50. A null stored amount
            // throws here, and the model's amount is not set.
            if(PocketColonyDirector.getInstance().getAmount().getDonafreeamt() == 0
                || PocketColonyDirector.getInstance().getAmount().getDonapayamt() == 0){
                JNIInterface.initDonutAniManager(vo.getDonafreeamt() + vo.getDonapayamt());
            }

            if(obj.getInt("anidona") > 0){
                showRewardDonaAnimationManager(obj.getInt("anidona"));
            }else{
                updateDonutWithMaster(vo.getDonafreeamt() + vo.getDonapayamt());
            }

            // The amount is stored when at least one of the two counts is non-negative.
            if(vo.getDonafreeamt() >= 0 || vo.getDonapayamt() >= 0){
                resultModel.setAmount(vo);
            }
        }catch(Exception e){
        }
    }

    /**
     * Runs once after 1500 ms; a reward of 7 sends {"data":{"intVal":7}}, and the task cancels its
     * own timer so the timer's thread ends.
     */
    public void showRewardDonaAnimationManager (final int rewardDona){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String json = "{\"data\":{\"intVal\":" + String.valueOf( rewardDona ) + "}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_DONA.value(), json);
                timer.cancel();
            }
        }, 1500);
    }

    /**
     * A total of 50 sends {"data":{"donut":50}} to the native balance setter.
     */
    public void updateDonutWithMaster( final int donut ) {
        String json = "{\"data\":{\"donut\":" + String.valueOf( donut ) + "}}";

        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), json);
    }

    private void bindIncMedalList(JsonResultModel resultModel, JSONObject obj){
        try{
            JSONArray medalArray = obj.getJSONArray("incMedalList");
            if(medalArray == null)
                return;

            List<MedalVo> medals = new ArrayList<MedalVo>();
            // The list is attached before it is filled, so a bad element keeps the medals parsed
            // before it, plus that element with its fields unset.
            resultModel.setIncMedalList(medals);
            for(int i = 0; i < medalArray.length(); i++){
                MedalVo medal = new MedalVo();
                medals.add(medal);
                obj = medalArray.getJSONObject(i);
                medal.setCnt(obj.getInt("cnt"));
                medal.setMeid(obj.getInt("meid"));
                medal.setUt(obj.getLong("ut"));
            }
        }catch(Exception e){
        }
    }

    /**
     * Runs every binder, then sends a pocket TV payload built from the userInfo section and one
     * built from the stomach section, in that order. It parses the common messages last. A null
     * target returns at the instanceof check. Any exception before the final setter skips setting
     * the message list.
     */
    protected void bindCommonMessageList(JsonResultModel target, JSONObject source){

        final JsonResultModel property;
        if(!(target instanceof JsonResultModel))
            return;

        property = target;

        try{
            bindAmount(target, source);
            bindStomach(target, source);
            bindUserInfo(target, source);
            bindUserLevel(target, source);
            bindIncMedalList(target, source);

            String userInfo = source.getString("userInfo");
            String stomach = source.getString("stomach");

            JSONObject jsonObj = new JSONObject(userInfo);
            // With all keys absent this yields {"data":{"isPocketTvShow":false,
            // "isElbezaAd":false, "pocketTvAdType":"", "unitCount":0, "showCount":0,
            // "pocketTvSet":{"isPocketTv":…}}}, with the flag taken from the startup auth.
            userInfo = "{\"data\":{"
                + "\"isPocketTvShow\":" + (jsonObj.isNull("isPocketTvShow") == true ? false : jsonObj.getBoolean("isPocketTvShow"))
                + ", \"isElbezaAd\":" + (jsonObj.isNull("isElbezaAd") == true ? false : jsonObj.getBoolean("isElbezaAd"))
                + ", \"pocketTvAdType\":" + "\"" + (jsonObj.isNull("pocketTvAdType") == true ? "" : jsonObj.getString("pocketTvAdType")) + "\""
                + ", \"unitCount\":" + (jsonObj.isNull("unitCount") == true ? 0 : jsonObj.getInt("unitCount"))
                + ", \"showCount\":" + (jsonObj.isNull("showCount") == true ? 0 : jsonObj.getInt("showCount"))
                + ", \"pocketTvSet\":{"
                + "\"isPocketTv\"" + ":" + PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv
                + "}}}";

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), userInfo);

            jsonObj = new JSONObject(stomach);
            stomach = "{\"data\":{"
                + "\"isPocketTvShow\":" + (jsonObj.isNull("isPocketTvShow") == true ? false : jsonObj.getBoolean("isPocketTvShow"))
                + ", \"isElbezaAd\":" + (jsonObj.isNull("isElbezaAd") == true ? false : jsonObj.getBoolean("isElbezaAd"))
                + ", \"pocketTvAdType\":" + "\"" + (jsonObj.isNull("pocketTvAdType") == true ? "" : jsonObj.getString("pocketTvAdType")) + "\""
                + ", \"unitCount\":" + (jsonObj.isNull("unitCount") == true ? 0 : jsonObj.getInt("unitCount"))
                + ", \"showCount\":" + (jsonObj.isNull("showCount") == true ? 0 : jsonObj.getInt("showCount"))
                + ", \"pocketTvSet\":{"
                + "\"isPocketTv\"" + ":" + PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv
                + "}}}";

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), stomach);

            ArrayList<CommonMessageM> commonMessageList = null;
            // Messages are read only for successful replies; a failed reply, or a list that cannot
            // be parsed, sets the list to null.
            if(property.isSuccess()){
                try{
                    final String commonMessageString = source.getString("commonMessageList");
                    final ObjectMapper mapper = new ObjectMapper();
                    commonMessageList = mapper.readValue(commonMessageString,
                        new TypeReference<ArrayList<CommonMessageM>>(){
                        });

                }catch(Exception e){
                    commonMessageList = null;
                }
            }
            property.setCommonMessageList(commonMessageList);

        }catch(Exception e){
        }

    }

    /**
     * Returns a new map holding only moduleName; subclasses add their own request parameters to
     * it.
     */
    protected Map<String, Object> getCommandMap(){
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put(COMMON_PARAM_MODULENAME, moduleName);
        return params;
    }
}
