/*
 * Reply model for a paged list of Facebook friends as help targets, with paging counters, sort
 * order and a current time from the server. Each FBFriend row holds ids, names, a time, and flags
 * including a loader marker.
 */
package kr.elbeza.minime.service.facebook;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FBHelpTargetM extends ColonyBindResultModel {
    
    public ArrayList<FBFriend> fblist;
    public int totalcnt;
    public int rowcnt;
    public long rowno;
    /**
     * Boxed, so it stays null when the reply omits it.
     */
    public Long currentTime;
    public String order;
    
    public static class FBFriend extends ColonyBindResultModel {
        
        public String fbid;
        public String mid;
        public String fbname;
        public String nickname;
        public boolean getSticked = false;
        public boolean getProfile = false;
        /**
         * Marks a row that stands for the next-page loader rather than a friend.
         */
        public boolean ui_loader;
        public String create_time;
        public Long time;
        
    };
}
