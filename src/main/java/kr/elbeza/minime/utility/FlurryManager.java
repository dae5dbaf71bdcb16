/*
 * Sends analytics events to Flurry directly and to the native layer. A process-wide instance is
 * created by whichever getInstance overload runs first. The Context overload also starts a Flurry
 * session with the director's key; the no-argument overload does not. setFlurryString picks an
 * event template by TYPE, fills in whichever of action, name, orderby and id are present, and
 * hands the resulting JSON text to JNIInterface. sendFlurrySimpleLog logs plain event names
 * straight to FlurryAgent.
 */
package kr.elbeza.minime.utility;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.PocketColonyDirector;

public class FlurryManager {

    private static String TAG = "FlurryManager";

    /**
     * Once set, later getInstance(Context) calls return this instance without starting another
     * session.
     */
    private static FlurryManager mInstance;

    public FlurryManager(Context context){
        FlurryAgent.onStartSession(context, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    public FlurryManager(){
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context is used
     * only when this call creates it.
     */
    public static synchronized FlurryManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new FlurryManager(context);
        }
        return mInstance;
    }

    public static synchronized FlurryManager getInstance(){
        if(mInstance == null){
            mInstance = new FlurryManager();
        }
        return mInstance;
    }

    /**
     * Starts a session explicitly, for example on an instance created without a context; pair it
     * with setFlurryEnd on the same context.
     */
    public void setFlurrySession(Context ctx){
        FlurryAgent.onStartSession(ctx, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    public void setFlurryEnd(Context ctx){
        FlurryAgent.onEndSession(ctx);
    }

    /**
     * A null or empty name is only written to the debug log and never reaches Flurry.
     */
    public void sendFlurrySimpleLog( final String flurryLog ){

        if(TextUtils.isEmpty(flurryLog)){
            DebugManager.printLog(TAG, "FlurryManager Log is null ");
        }else{
            DebugManager.printLog(TAG, "REAL FlurryManager Log :: "+flurryLog);
            FlurryAgent.logEvent(flurryLog);
        }
    }

    /**
     * The payload wraps a "log" string whose content is escaped key/value text that begins with a
     * comma. For example, action "buy" with SHOP_LOUNGE_HISTORY_TOUCH gives
     * {"data":{"log":",\"action\":\"buy\"","type":"SHOP_LOUNGE_HISTORY_TOUCH"}}. Values are
     * concatenated as given, and id == -1 means the id field is left out. When no branch of a type
     * matches, the empty string is still sent.
     */
    public void setFlurryString( TYPE type, String action, String name, String orderby, int id){

        DebugManager.printLog("FlurryManagerLog setFlurryString ||| type :: "+type +" / action :: "+action +" / name :: "+name +" / orderby :: "+orderby +" / id :: "+id);

        // Only this type goes through JNIInterface.set instead of setFlurry, and it returns early
        // on success.
        if( type == TYPE.SHOP_LOUNGE_HISTORY_TOUCH ) {

            try {
                String jsonData = "{\"data\":{" +
                        "\"log\":"+ "\",\\\"action\\\":\\\""+action+"\\\"\",\"type\":\"SHOP_LOUNGE_HISTORY_TOUCH\"}}";

                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FLURRY_LOG.value(), jsonData);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if( type == TYPE.SHOP_DONA_TOUCH ) {

            String jsonData = "";

            // Branches are tried in this order: action, name and id; then action and name; then
            // action alone. With an empty action, jsonData stays empty.
            if( !TextUtils.isEmpty(action) && !TextUtils.isEmpty(name) && id != -1 ){
                jsonData = "{\"data\":{"
                        + "\"log\":"+ "\",\\\"action\\\":\\\""+action+"\\\",\\\"name\\\":\\\""+name+"\\\",\\\"id\\\":\\\""+id+"\\\"\",\"type\":\"SHOP_DONA_TOUCH\"}}";

            }else if( !TextUtils.isEmpty(action) && !TextUtils.isEmpty(name) && id == -1 ){
                jsonData = "{\"data\":{"
                        + "\"log\":"+ "\",\\\"action\\\":\\\""+action+"\\\",\\\"name\\\":\\\""+name+"\\\"\",\"type\":\"SHOP_DONA_TOUCH\"}}";

            }else if( !TextUtils.isEmpty(action) && TextUtils.isEmpty(name) ){
                jsonData = "{\"data\":{"
                        + "\"log\":"+ "\",\\\"action\\\":\\\""+action+"\\\"\",\"type\":\"SHOP_DONA_TOUCH\"}}";

            }

            sendJNIFlurrySet(jsonData);

        }else if( type == TYPE.HOME_MENU_TOUCH ){

            String jsonData = "";

            if ( !TextUtils.isEmpty(action) && !TextUtils.isEmpty(name) && id != -1 ) {
                jsonData = "{\"data\":{"
                        + "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\",\\\"name\\\":\\\"" + name + "\\\",\\\"id\\\":\\\"" + id + "\\\"\",\"type\":\"HOME_MENU_TOUCH\"}}";

            } else if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(name) && id == -1) {
                jsonData = "{\"data\":{"
                        + "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\",\\\"name\\\":\\\"" + name + "\\\"\",\"type\":\"HOME_MENU_TOUCH\"}}";

            } else if (!TextUtils.isEmpty(action) && TextUtils.isEmpty(name)) {
                jsonData = "{\"data\":{"
                        + "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\"\",\"type\":\"HOME_MENU_TOUCH\"}}";

            }

            sendJNIFlurrySet(jsonData);

        }else if( type == TYPE.COOK_MAIN_TOUCH ){

            String jsonData = "";

            // Here name is written under the inner key "type", next to orderby. orderby is checked
            // only when both action and name are set.
            if( !TextUtils.isEmpty(action) && !TextUtils.isEmpty(name)  && !TextUtils.isEmpty(orderby)) {
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\",\\\"type\\\":\\\"" + name + "\\\",\\\"orderby\\\":\\\"" + orderby + "\\\"\",\"type\":\"COOK_MAIN_TOUCH\"}}";
            }else if ( !TextUtils.isEmpty(action) && !TextUtils.isEmpty(name) && TextUtils.isEmpty(orderby) ){
                jsonData = "{\"data\":{" +
                        "\"log\":"+ "\",\\\"action\\\":\\\""+action+"\\\",\\\"type\\\":\\\""+name+"\\\"\",\"type\":\"COOK_MAIN_TOUCH\"}}";
            }else if ( !TextUtils.isEmpty(action) && TextUtils.isEmpty(name) ){
                jsonData = "{\"data\":{" +
                        "\"log\":"+ "\",\\\"action\\\":\\\""+action+"\\\"\",\"type\":\"COOK_MAIN_TOUCH\"}}";
            }
            sendJNIFlurrySet(jsonData);

        }else if( type == TYPE.COOK_ITEM_DETAIL_TOUCH ){

            String jsonData = "";

            // Only name and id are logged for this type; action is not used.
            if( !TextUtils.isEmpty(name) && id != -1) {
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"name\\\":\\\"" + name + "\\\",\\\"id\\\":\\\"" + id + "\\\"\",\"type\":\"COOK_ITEM_DETAIL_TOUCH\"}}";
            }else if ( !TextUtils.isEmpty(name) && id == -1 ){
                jsonData = "{\"data\":{" +
                        "\"log\":"+ "\",\\\"name\\\":\\\""+name+"\\\"\",\"type\":\"COOK_ITEM_DETAIL_TOUCH\"}}";
            }

            sendJNIFlurrySet(jsonData);

        }else if( type == TYPE.AVATAR_PROFILE_POPUP_TOUCH ){
            String jsonData = "";

            if( !TextUtils.isEmpty(action) && id != -1) {
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\",\\\"id\\\":\\\"" + id + "\\\"\",\"type\":\"AVATAR_PROFILE_POPUP_TOUCH\"}}";
            }else if ( !TextUtils.isEmpty(action) && id == -1 ){
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\"\",\"type\":\"AVATAR_PROFILE_POPUP_TOUCH\"}}";
            }

            sendJNIFlurrySet(jsonData);

        }else if( type == TYPE.AVATAR_HP_POPUP_TOUCH ){
            String jsonData = "";

            // Only action is logged for this type; name, orderby and id are not used.
            if( !TextUtils.isEmpty(action)) {
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\"\",\"type\":\"AVATAR_HP_POPUP_TOUCH\"}}";
            }

            sendJNIFlurrySet(jsonData);

        }else if( type == TYPE.LUCKYBAG_MAIN_TOUCH ){

            String jsonData = "";

            if( !TextUtils.isEmpty(action) && id != -1) {
                // The type string sent is LUCKY_BAG_MAIN_TOUCH, which is not the enum constant
                // name.
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\",\\\"id\\\":\\\"" + id + "\\\"\",\"type\":\"LUCKY_BAG_MAIN_TOUCH\"}}";
            }else if ( !TextUtils.isEmpty(action) && id == -1 ){
                jsonData = "{\"data\":{" +
                        "\"log\":" + "\",\\\"action\\\":\\\"" + action + "\\\"\",\"type\":\"LUCKY_BAG_MAIN_TOUCH\"}}";
            }

            sendJNIFlurrySet(jsonData);

        }
    }

    public enum TYPE{
        SHOP_LOUNGE_HISTORY_TOUCH,
        SHOP_DONA_TOUCH,
        HOME_MENU_TOUCH,
        COOK_MAIN_TOUCH,
        COOK_ITEM_DETAIL_TOUCH,
        AVATAR_PROFILE_POPUP_TOUCH,
        AVATAR_HP_POPUP_TOUCH,
        LUCKYBAG_MAIN_TOUCH
    }

    /**
     * Exceptions from the native call are printed and swallowed, so a failed log never reaches the
     * caller.
     */
    private void sendJNIFlurrySet( final String log ){
        try {
            JNIInterface.setFlurry(ColonyInterfaceDef.ALI_SET_ID.SET_FLURRY_LOG.value(), log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
