/*
 * Model for Facebook friends who can be invited, each with an id, a picture URL, a name and a
 * remove flag. It also has a shared comparator that sorts them by name.
 */
package kr.elbeza.minime.service.facebook;

import java.util.ArrayList;
import java.util.Comparator;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FBInvitableFriendM extends ColonyBindResultModel {
    
    public ArrayList<FBInvitableFriend> friendList;
    
    public static class FBInvitableFriend extends ColonyBindResultModel {
        
        public String id;
        public String url;
        public String name;
        /**
         * Starts false for every new entry.
         */
        public boolean remove = false;
    };
    
    /**
     * Uses String.compareTo, so the order is case-sensitive by character code, and any entry with
     * a null name throws NullPointerException during sorting.
     */
    public static Comparator<FBInvitableFriend> COMPARE_BY_NAME = new Comparator<FBInvitableFriend>() {
        
        @Override
        public int compare(FBInvitableFriend prev, FBInvitableFriend curr) {
            
            return prev.name.compareTo(curr.name);
        }
    };
}
