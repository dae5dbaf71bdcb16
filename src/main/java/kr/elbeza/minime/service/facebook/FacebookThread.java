/*
 * Sends Facebook-linking and account-lookup RPC requests, one kind per thread object, chosen by
 * the module path given at construction. run compares that path against the constants and calls
 * the one matching method. That method builds a parameter map from moduleName plus values read
 * from the inherited parameter map, then posts it through postRpcData. Most methods pass a result
 * class. Three pass a JsonResultModel and then hand it to completeListener; two of those first
 * parse resultData from the returned JSONObject into a FacebookAuthModel. Callers must fill
 * parameter with the keys a method reads, such as loginid, fbid, pw or fbfriendslist, before the
 * thread runs.
 */
package kr.elbeza.minime.service.facebook;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class FacebookThread extends PocketColonyThread
{
    /**
     * Use this form when a completion callback is needed; only requestForDonaAfterFBRegistering,
     * checkFBExistNoAuth and checkLoginIDExistNoAuth call completeListener, and each skips it when
     * the listener is null.
     */
    public FacebookThread(String module, PocketColonyCompleteListener listener)
    {
        moduleName = module;
        completeListener = listener;
    }

    /**
     * completeListener is not set here, so it keeps whatever value it inherits.
     */
    public FacebookThread(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public static final String MODULE_FB_CONNECT                         = "/rpc/setting/connectionFacebook";
    public static final String MODULE_FBSENDINVITEDONA                   = "/rpc/facebook/friend/sendInviteDona";
    public static final String MODULE_FBFRIENDSLISTUPDATE                = "/rpc/facebook/friend/addList";
    public static final String MODULE_CONNECTIONFACEBOOK                 = "/rpc/setting/connectionFacebook";
    public static final String MODULE_CHECKALREADYINVITEDLIST            = "/rpc/friend/fbAlreadyinvitedlist";
    public static final String MODULE_CHECKLOGINIDEXISTAUTH              = "/rpc/usr/checkLoginIdExistAuth";
    public static final String MODULE_CHECKFACEBOOKIDEXISTAUTH           = "/rpc/usr/checkFacebookIdExistAuth";
    public static final String MODULE_CHECKFACEBOOKIDEXISTNOAUTH         = "/rpc/usr/checkFacebookIdExistNoAuth";
    public static final String MODULE_CHECKLOGINIDEXISTNOAUTH            = "/rpc/usr/checkLoginIdExistNoAuth";


    @Override
    public void run()
    {
        // Each test is an exact String.equals on the path; a moduleName that matches no constant
        // makes run return without sending anything.
        if (MODULE_FBFRIENDSLISTUPDATE.equals(moduleName)) {
            upFBFriendsList();
        } else if (MODULE_FBSENDINVITEDONA.equals(moduleName)) {
            sendFBRequestList();
        } else if (MODULE_FB_CONNECT.equals(moduleName)) {
            requestForDonaAfterFBRegistering();
        } else if (MODULE_CONNECTIONFACEBOOK.equals(moduleName)) {
            fbConnect();
        } else if (MODULE_CHECKFACEBOOKIDEXISTAUTH.equals(moduleName)) {
            checkFBExistAuth();
        } else if (MODULE_CHECKFACEBOOKIDEXISTNOAUTH.equals(moduleName)) {
            checkFBExistNoAuth();
        } else if (MODULE_CHECKLOGINIDEXISTNOAUTH.equals(moduleName)) {
            checkLoginIDExistNoAuth();
        } else if (MODULE_CHECKLOGINIDEXISTAUTH.equals(moduleName)) {
            checkLoginIDExistAuth();
        } else if (MODULE_CHECKALREADYINVITEDLIST.equals(moduleName)) {
            checkAlreadyInvitedList();
        }
    }

    // 이미 초대한 페이스북 친구 목록 체크
    public void checkAlreadyInvitedList()
    {
        String url = super.getUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("moduleName", moduleName);

        // Only moduleName is sent, and the reply binds to InviteFriendListM.
        super.postRpcData(url, params, InviteFriendListM.class);
    }

    // 콜로니 회원아이디 존재 여부 확인
    public void checkLoginIDExistAuth()
    {
        String url = super.getUrl();

        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("loginid", parameter.get("loginid"));
        super.postRpcData(url, params, FacebookM.FacebookAuthModel.class);

    }

    public void requestForDonaAfterFBRegistering()
    {
        // Uses getSecureUrl, unlike the other methods here, because the password from parameter is
        // sent along with fbid.
        String url = super.getSecureUrl();

        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("fbid", parameter.get("fbid"));
        // The cast throws ClassCastException if the stored pw is not a String.
        params.put("pw", (String)parameter.get("pw"));

        // The map returned by makeParametersNoAuth replaces params, so only that returned map is
        // posted.
        params = super.makeParametersNoAuth(params);

        JsonResultModel jsonModel = new JsonResultModel<String>();
        super.postRpcData(url, params, jsonModel);

        // The listener receives the same jsonModel object that was passed to postRpcData.
        if (completeListener != null)
            completeListener.onCompleteAction(jsonModel);
    }

    public void upFBFriendsList()
    {
        String url = super.getUrl();

        Map params = getCommandMap();
        params.put("moduleName", moduleName);
        params.put("fbfriendslist", parameter.get("fbfriendslist"));
        // The null result class is cast to Class so the call resolves to the overload taking a
        // Class rather than the one taking a JsonResultModel.
        super.postRpcData(url, params, (Class) null);
    }

    public void sendFBRequestList()
    {
        String url = super.getUrl();

        Map params = getCommandMap();
        params.put("moduleName", moduleName);
        params.put("fbfriendslist", parameter.get("fbfriendslist"));
        params.put("fbname", parameter.get("fbname"));
        super.postRpcData(url, params, (Class) null);
    }

    public void fbConnect()
    {
        String url = super.getUrl();

        Map params = getCommandMap();
        params.put("moduleName", moduleName);
        params.put("fbid", parameter.get("fbid"));
        super.postRpcData(url, params, (Class) null);
    }

    public void checkFBExistAuth()
    {
        String url = super.getUrl();

        Map<String, Object> params = getCommandMap();
        params.put("moduleName", moduleName);

        super.postRpcData(url, params, FacebookM.FacebookAuthModel.class);
    }

    public void checkFBExistNoAuth()
    {
        String url = super.getUrl();
        Map<String, Object> params = getCommandMap();
        params.put("moduleName", moduleName);
        // The device id comes from CommonServiceLocator rather than from parameter.
        params.put("deviceid", CommonServiceLocator.getInstance().getUcid());
        params = super.makeParametersNoAuth(params);

        JsonResultModel jsonResult = new JsonResultModel<JSONObject>();
        // Unlike the Class-based calls, this form also returns the reply as a JSONObject, whose
        // resultData string is parsed below.
        JSONObject jObj = super.postRpcData(url, params, jsonResult);
        FacebookM.FacebookAuthModel model = null;

        // Parsing runs only when jsonResult.success is set; any exception, including JSONException
        // for a missing resultData key, leaves model null.
        if (jsonResult != null && jsonResult.success) {
            try {
                String resultData = jObj.getString("resultData");
                model = (FacebookM.FacebookAuthModel) JsonUtil.parseJson(resultData, FacebookM.FacebookAuthModel.class);
            } catch (Exception e) {
                model = null;
                e.printStackTrace();
            }
        }

        // resultData on jsonResult is overwritten with the parsed model, or with null on failure,
        // before the listener sees it.
        if (completeListener != null) {
            jsonResult.setResultData(model);
            completeListener.onCompleteAction(jsonResult);
        }
    }

    /**
     * Follows the same flow as checkFBExistNoAuth, but sends loginid instead of deviceid; the
     * reply is parsed into the same FacebookAuthModel type.
     */
    public void checkLoginIDExistNoAuth()
    {
        String url = super.getUrl();

        Map params = getCommandMap();
        params.put("moduleName", moduleName);
        params.put("loginid", parameter.get("loginid"));
        params = super.makeParametersNoAuth(params);

        JsonResultModel jsonResult = new JsonResultModel<JSONObject>();
        JSONObject jObj = super.postRpcData(url, params, jsonResult);
        FacebookM.FacebookAuthModel model = null;

        if (jsonResult != null && jsonResult.success) {
            try {
                String resultData = jObj.getString("resultData");
                model = (FacebookM.FacebookAuthModel) JsonUtil.parseJson(resultData, FacebookM.FacebookAuthModel.class);
            } catch (Exception e) {
                model = null;
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            jsonResult.setResultData(model);
            completeListener.onCompleteAction(jsonResult);
        }
    }
}
