/*
 * Starts invitation-event RPC calls on background threads. Each public static method builds a new
 * EventThread with one module path and a completion listener, adds any arguments and starts it at
 * once. run first calls the parent run, then uses the module path to choose which request to post.
 * Every request starts from the inherited command map and binds its reply into one of the EventM
 * models.
 */
package kr.elbeza.minime.service.event;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class EventThread extends PocketColonyThread {
    private static final String TAG    = EventThread.class.getSimpleName();
    
    /**
     * Paths are private, so the static methods below are the only way to pick a call.
     */
    private static final String MODULE_INVITAION_GUIDE_TEXT       = "/rpc/event/invitation/guidetext";
    private static final String MODULE_INVITAION_MY_CODE          = "/rpc/event/invitation/mycode";
    private static final String MODULE_INVITATION_MARKETREVIEW    = "/rpc/event/invitation/marketreview";
    private static final String MODULE_INVITATION_EVENTREVIEW     = "/rpc/event/invitation/eventreview";
    
    /**
     * Each call creates and starts a new thread, so two calls send two separate requests.
     */
    public static void invitaionGuideText(PocketColonyCompleteListener completeListener) {
        
        EventThread et = new EventThread(MODULE_INVITAION_GUIDE_TEXT, completeListener);
        et.start();
    }
    
    public static void invitaionMyCode(PocketColonyCompleteListener completeListener) {
        
        EventThread et = new EventThread(MODULE_INVITAION_MY_CODE, completeListener);
        et.start();
    }
    
    public static void invitaionMargetReview(PocketColonyCompleteListener completeListener) {
        
        EventThread et = new EventThread(MODULE_INVITATION_MARKETREVIEW, completeListener);
        et.start();
    }
    
    /**
     * The review id goes into the parameter map before start, so it is there when run reads it on
     * the new thread.
     */
    public static void invitaionEventReview(int reviewid,PocketColonyCompleteListener completeListener){
        
        EventThread et = new EventThread(MODULE_INVITATION_EVENTREVIEW, completeListener);
        et.addParam("reviewid", reviewid);
        et.start();
    }
    
    /**
     * Private, so module names always come from the constants above; moduleName is never null and
     * the string switch cannot throw.
     */
    private EventThread(String moduleName, PocketColonyCompleteListener completeListener) {
        
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }
    
    @Override
    public void run() {
        // The parent run executes before dispatch, so whatever it does happens before the request
        // is posted.
        super.run();
        
        switch (moduleName) {
            case MODULE_INVITAION_GUIDE_TEXT:
                execInvitaionGuideText();
                break;
            case MODULE_INVITAION_MY_CODE:
                execInvitaionMyCode();
                break;
            case MODULE_INVITATION_MARKETREVIEW:
                execInvitationMarketReview();
                break;
            case MODULE_INVITATION_EVENTREVIEW:
                execInvitationEventReview();
                break;
            // No other value can reach here, since only the static methods construct instances.
            default:
                break;
        }
    }
    
    private void execInvitaionGuideText() {
        
        // The command map comes from the parent, so this call adds no arguments of its own.
        Map<String, Object> commandMap = getCommandMap();
        postRpcData(getUrl(), commandMap, EventM.InvitaionGuideTextResultData.class);
    }
    
    private void execInvitaionMyCode() {
        
        Map<String, Object> commandMap = getCommandMap();
        postRpcData(getUrl(), commandMap, EventM.InvitaionMyCodeResultData.class);
    }
    
    private void execInvitationMarketReview() {
        
        Map<String, Object> commandMap = getCommandMap();
        postRpcData(getUrl(), commandMap, EventM.InvitationMarketReviewResultData.class);
    }
    
    private void execInvitationEventReview(){
        
        Map<String, Object> commandMap = getCommandMap();
        // Copies the review id put in by invitaionEventReview.
        commandMap.put("reviewid", parameter.get("reviewid"));
        // The event review reply is bound into the market review model, so it yields only a dona
        // field.
        postRpcData(getUrl(), commandMap, EventM.InvitationMarketReviewResultData.class);
    }
}
