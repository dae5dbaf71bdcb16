/*
 * Response model for the dona present calls, which DonaPresentThread binds server replies into; it
 * carries only a list of friend entries, each with member id, nickname, level, star sign, profile
 * and a received time.
 */
package kr.elbeza.minime.service.donapresent;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class DonaPresentM extends ColonyBindResultModel {
    
    private static final long serialVersionUID = -3975272572531062461L;
    
    public ArrayList<FriendList> friendList;
    
    public static class FriendList extends ColonyBindResultModel {
        private static final long serialVersionUID = -2600949176990517052L;
        
        public int mid;
        public String nickname;
        public int lv;
        public int starsignid;
        public String starsignname;
        public String profile;
        /**
         * Kept as a long so a value can be passed back as the receivedtime argument when accepting
         * a single dona.
         */
        public long receivedtime;
    }
}
