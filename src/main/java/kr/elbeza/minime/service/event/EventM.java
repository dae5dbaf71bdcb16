/*
 * Reply models for the invitation event calls made by EventThread. Each nested class binds one
 * reply: guide text with title and mail body, the user's own invite code, or a dona amount.
 */
package kr.elbeza.minime.service.event;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class EventM extends ColonyBindResultModel {
    private static final long serialVersionUID = -7051695782228252519L;
    /**
     * Holds the simple class name for logging.
     */
    private static final String TAG = EventM.class.getSimpleName();
    
    /**
     * Reply to the guide text call.
     */
    public static class InvitaionGuideTextResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 8995018622020849915L;
        
        public String guide;
        public String title;
        public String mailbody;
    }
    
    public static class InvitaionMyCodeResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -5568570192078490591L;
        
        /**
         * The user's own invitation code.
         */
        public String mycode;
    }
    
    public static class InvitationMarketReviewResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 5150196805478178606L;
        
        /**
         * EventThread binds both the market review reply and the event review reply into this
         * class, so both yield only this dona amount.
         */
        public int dona;
    }
    
}
