/*
 * Reply model for a paged friend list: paging counters and sort order, plus three lists. These are
 * friends from Facebook, recommended users, and Facebook friends who can be invited. FBFriend is
 * the row type that BaseFBFriendsWithPagingAdapter casts its items to.
 */
package kr.elbeza.minime.service.facebook;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.friend.FriendM;

public class AllFriendListsM extends ColonyBindResultModel {
    
    /**
     * Paging values: total count, rows in this page, and a long row number that can locate the
     * next page.
     */
    public int totalcnt;
    public int rowcnt;
    public long rowno;
    public String order;
    public String idsource;
    
    /**
     * Two of the three lists hold FriendM items and only the invite list holds FBFriend.
     */
    public ArrayList<FriendM.FriendItem> fb_friends;
    public ArrayList<FriendM.FriendItem> mini_recommendations;
    public ArrayList<FBFriend> invite_fb_friends;
    
    public static class ListHeader extends ColonyBindResultModel {
        
        public String headerName = null;
        
        /**
         * A row model that carries only a section title; it is not filled from a reply.
         */
        public ListHeader(String name) {
            
            headerName = name;
        }
    };
    
    public static class FBFriend extends ColonyBindResultModel {
        
        /**
         * When true, the adapter shows a loading row for this entry and asks for the next page.
         */
        public boolean ui_loader;
        public boolean getSticked = false;
        public String friend_fbid;
        public String friend_fbname;
        public String nickname;
        public String create_time;
    };
}
