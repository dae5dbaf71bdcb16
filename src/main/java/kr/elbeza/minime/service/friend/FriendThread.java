/*
 * Sends the friend-management RPC calls: lists, searches, recommendations, requests, follow
 * changes, Facebook invite and help-target lookups, and ranking. Static helpers such as follow and
 * searchFriend create a thread for one MODULE_ path, store the call's arguments with addParam and
 * then start it. run calls super.run(), switches on moduleName, and the matching method builds a
 * command map from getCommandMap() plus the keys it needs. That map is posted through postRpcData,
 * which is given the model class to bind where a reply body is expected. The listener passed to
 * the constructor is stored in completeListener.
 */
package kr.elbeza.minime.service.friend;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.FBHelpTargetM;
import kr.elbeza.minime.service.facebook.InviteFriendListM;

public class FriendThread extends PocketColonyThread {
    
    public static final String MODULE_ALL_FRIEND_LISTS = "/rpc/friend/alllists";
    public static final String MODULE_FRIEND_LIST = "/rpc/friend/list";
    public static final String MODULE_REMODEL_FRIEND_LIST = "/rpc/friend/friendlist";
    public static final String MODULE_FRIEND_SEARCH = "/rpc/friend/searchfriend";
    public static final String MODULE_FRIEND_RECOMMEND = "/rpc/friend/recommenduser";
    public static final String MODULE_FRIEND_SEARCHUSER = "/rpc/friend/searchuser";
    /**
     * Private, so other classes reach this path only through the static request helper.
     */
    private static final String MODULE_FRIEND_REQUEST = "/rpc/friend/request";
    public static final String MODULE_FRIEND_SUSPEND = "/rpc/friend/suspend";
    public static final String MODULE_FRIEND_FOLLOW = "/rpc/friend/follow";
    public static final String MODULE_FRIEND_UNFOLLOW = "/rpc/friend/unfollow";
    /**
     * Same paths as in FriendRankingThread, but here friendRankingList and friendChecklastWeek
     * bind the reply as FriendM instead of the FriendRankingM models.
     */
    public static final String MODULE_FRIEND_RANKING_LIST = "/rpc/friend/ranking/list";
    public static final String MODULE_FRIEND_RANKING_CHECKLASTWEEK = "/rpc/friend/ranking/checklastweek";
    public static final String MODULE_FB_INVITE_LISTS = "/rpc/friend/fbinvitelist";
    public static final String MODULE_HELP_TARGET_LISTS = "/rpc/fbgacha/helptargetlist";
    public static final String MODULE_REQUEST_HELP = "/rpc/fbgacha/requesthelp";
    
    /**
     * 인자     정의
          orderby    string 정렬기준 참조 (orderby : 기준 내용)
                        - colonianName : 이름 asc *
                        - harvest : 꽃다발 desc *
                        - visited : 방문수 desc *
                        - updatetime : 방문일 desc *
                        - updatetime : 방문일 asc *
                        - starSignid : 별자리 asc *
                        - level : 레벨 desc *
                        - logintime : 최종로그인일 desc
    */
    public static final OrderStringPair[] ORDER_CRITERIA = {
        new OrderStringPair("colonianName", "asc"),
        new OrderStringPair("harvest", "desc"),
        new OrderStringPair("visited", "desc"),
        new OrderStringPair("updatetime", "desc"),
        new OrderStringPair("updatetime", "asc"),
        new OrderStringPair("starSignid", "asc"),
        new OrderStringPair("level", "desc"),
        new OrderStringPair("logintime", "desc"),
    };
    
    /**
     * Differs from ORDER_CRITERIA: it drops harvest and visited and adds level ascending, so the
     * same index picks different pairs in the two arrays. For example, index 1 is harvest/desc in
     * ORDER_CRITERIA but updatetime/desc here.
     */
    public static final OrderStringPair[] ORDER_CRITERIA_ONETOONE = {
        new OrderStringPair("colonianName", "asc"),
        new OrderStringPair("updatetime", "desc"),
        new OrderStringPair("updatetime", "asc"),
        new OrderStringPair("starSignid", "asc"),
        new OrderStringPair("level", "desc"),
        new OrderStringPair("level", "asc"),
        new OrderStringPair("logintime", "desc"),
    };
    
    /**
     * Sends only frienduserid. execUnfollow also reads frienduseridlist, which this helper never
     * sets.
     */
    public static void unFollow(int frienduserid, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(FriendThread.MODULE_FRIEND_UNFOLLOW,
                listener);
        thread.addParam("frienduserid", frienduserid);
        thread.start();
    }
    
    /**
     * Parameters are added before start so that run can read them; every helper here keeps that
     * order.
     */
    public static void follow(int frienduserid, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(FriendThread.MODULE_FRIEND_FOLLOW,
                listener);
        thread.addParam("frienduserid", frienduserid);
        thread.start();
    }
    
    /**
     * orderCriteria must be non-null, because both of its fields are read before the thread
     * starts. Pass an element of ORDER_CRITERIA: for example, ORDER_CRITERIA[0] sends orderby
     * colonianName with order asc.
     */
    public static void searchFriend(String searchWord, int rowcnt, long rowno, 
            OrderStringPair orderCriteria, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_SEARCH,
                listener);
        thread.addParam("search_word", searchWord);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("rowno", rowno);
        thread.addParam("orderby", orderCriteria.orderby);
        thread.addParam("order", orderCriteria.order);
        thread.start();
    }
    
    /**
     * message is forwarded as given; nothing here checks it for null or empty text.
     */
    public static void request(int frienduserid, String message, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(FriendThread.MODULE_FRIEND_REQUEST, 
                listener);
        thread.addParam("frienduserid", frienduserid);
        thread.addParam("message", message);
        thread.start();
    }
    
    /**
     * moduleName should be one of the MODULE_ constants, or the switch in run reaches no call.
     */
    public FriendThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }
    
    /**
     * Creates a thread with a null completion listener.
     */
    public FriendThread(String moduleName) {
        this(moduleName, null);
    }
    
    /**
     * super.run() runs before the switch. A String switch compares with equals; a null moduleName
     * throws NullPointerException at the switch, and an unlisted path hits default and posts
     * nothing.
     */
    @Override
    public void run() {
        super.run();
        
        switch(moduleName) {
        	case MODULE_ALL_FRIEND_LISTS:
        		allFriendLists();
        		break;
            case MODULE_FB_INVITE_LISTS:
                fbInviteLists();
                break;
            case MODULE_FRIEND_SEARCH:
                execSesarchFriend();
                break;
            case MODULE_FRIEND_REQUEST:
                friendRequest();
                break;
            case MODULE_FRIEND_FOLLOW:
                friendFollow();
                break;
            case MODULE_FRIEND_UNFOLLOW:
                execUnfollow();
                break;
            case MODULE_FRIEND_SUSPEND:
                friendSuspend();
                break;
            case MODULE_FRIEND_LIST:
                friendList();
                break;
            case MODULE_REMODEL_FRIEND_LIST:
                remodelFriendList();
                break;
            case MODULE_FRIEND_SEARCHUSER:
                friendSearchUser();
                break;
            case MODULE_FRIEND_RECOMMEND:
                friendRecommend();
                break;
            case MODULE_FRIEND_RANKING_LIST:
                friendRankingList();
                break;
            case MODULE_FRIEND_RANKING_CHECKLASTWEEK:
                friendChecklastWeek();
                break;
            case MODULE_HELP_TARGET_LISTS : 
            	helpTargetList();
            	break;
            case MODULE_REQUEST_HELP : 
            	requestHelp();
            	break;
             default :
                break; 
        }
    }
    
    /**
     * Adds only rowcnt to the shared command map and binds the reply as AllFriendListsM from the
     * facebook package.
     */
    public void allFriendLists() {
    	//친구 관련 정보
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        
        super.postRpcData(super.getUrl(),
                commandMap, AllFriendListsM.class);
    }
    
    /**
     * Paged by rowno and rowcnt; the reply binds to InviteFriendListM.
     */
    public void fbInviteLists() {
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        
        super.postRpcData(super.getUrl(),
        		commandMap, InviteFriendListM.class);
    }
    
    /**
     * Reads back the five keys that searchFriend stores, under the same names, so renaming a key
     * in one place breaks the other. The reply binds as FriendM.
     */
    public void execSesarchFriend() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("orderby", parameter.get("orderby"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));
        commandMap.put("search_word", parameter.get("search_word"));
        super.postRpcData(super.getUrl(),
                commandMap, FriendM.class);
    }
    
    /**
     * Both frienduserid and message come from the request helper. The call is posted without a
     * result class.
     */
    public void friendRequest() {
        Map<String, Object> commandMap = getCommandMap();      
        commandMap.put("frienduserid", parameter.get("frienduserid"));
        commandMap.put("message", parameter.get("message"));
        
        super.postRpcData(super.getUrl(),
                commandMap);
    }
    
    public void friendFollow() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("frienduserid", parameter.get("frienduserid"));
        super.postRpcData(super.getUrl(),
                commandMap);
    }
    
    /**
     * Forwards both a single frienduserid and frienduseridlist. Either may be absent from
     * parameter, in which case whatever parameter.get returns for it is put as is.
     */
    public void execUnfollow() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("frienduserid", parameter.get("frienduserid"));
        commandMap.put("frienduseridlist", parameter.get("frienduseridlist"));
        super.postRpcData(super.getUrl(),
                commandMap);
    }
    
    /**
     * MODULE_FRIEND_SUSPEND has no static helper, so a caller must construct the thread and add
     * frienduserid itself.
     */
    public void friendSuspend() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("frienduserid", parameter.get("frienduserid"));
        super.postRpcData(super.getUrl(),
                commandMap);
    }
       
    /**
     * Sends orderby and order as separate keys, matching the two fields of an OrderStringPair,
     * plus rowno and rowcnt. The reply binds as FriendM.
     */
    public void remodelFriendList() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("order", parameter.get("order"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("orderby", parameter.get("orderby"));       
        super.postRpcData(super.getUrl(), commandMap, FriendM.class);
    }
    
    /*
     * 오더바이 사용하지 않음
     */
    public void friendList() {
        // Sends a status key and paging instead of sort keys. The reply binds as FriendM, whose
        // FriendItem rows carry a friendstatus field.
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("status", parameter.get("status"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        
        super.postRpcData(super.getUrl(),
                commandMap, FriendM.class);
    }
    
    /**
     * Sends order and search_type along with the search word, but no orderby, unlike
     * execSesarchFriend.
     */
    public void friendSearchUser() {
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));
        commandMap.put("search_word", parameter.get("search_word"));
        commandMap.put("search_type", parameter.get("search_type"));
        
        super.postRpcData(super.getUrl(),
                commandMap, FriendM.class);
    }
    
    /**
     * Only rowcnt is sent, so no rowno offset goes with this request.
     */
    public void friendRecommend() {
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        super.postRpcData(super.getUrl(),
                commandMap, FriendM.class);
    }
    
    /**
     * Sends the same keys as FriendRankingThread.friendRankingList, but starts from
     * getCommandMap() and binds the reply as FriendM rather than FriendRankingM.RankingList.
     */
    public void friendRankingList() {
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(),
                commandMap, FriendM.class);
    }

    /**
     * Unlike the FriendRankingThread version, this one names FriendM as the result class.
     */
    public void friendChecklastWeek() {
        Map<String, Object> commandMap = getCommandMap();

        super.postRpcData(super.getUrl(),
                commandMap, FriendM.class);
    }
    
    /**
     * Sends mids with paging; the reply binds as FBHelpTargetM.
     */
    public void helpTargetList() {
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("mids", parameter.get("mids"));

        super.postRpcData(super.getUrl(),
                commandMap, FBHelpTargetM.class);
    }

    /**
     * Sends the same mids key as helpTargetList, with no result class.
     */
    public void requestHelp() {
        Map<String, Object> commandMap = getCommandMap();
        
        commandMap.put("mids", parameter.get("mids"));

        super.postRpcData(super.getUrl(),
                commandMap);
    }
    
    /**
     * A separate type from FriendRankingThread.OrderStringPair with the same shape; searchFriend
     * accepts only this one.
     */
    public static class OrderStringPair {
        
        public String orderby;
        public String order;
        
        public OrderStringPair(String orderby, String order) {
            this.orderby = orderby;
            this.order = order;
        }
    }

}
