package kr.elbeza.minime.service.facebook;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FacebookM extends ColonyBindResultModel {

    public FacebookM() {
    }
    
    /**
     * facebook auth 
     */
    public static class FacebookAuthModel extends ColonyBindResultModel {

        /**
         * These flags are Strings, not booleans, so callers compare text rather than test a value.
         */
        public String existLoginidFlag;
        
        //단순 fb연동
        public String existflag;  //사용자 여부 체크
        public String existnickname; //기존 마이니 닉네임
        
    }
}
