/*
 * Sends the friend ranking and donation RPC calls. A caller constructs it with one of the MODULE_
 * path constants and sets its parameter values, and run dispatches on that path. The matching
 * method builds a fresh command map of moduleName plus the keys that call needs and posts it
 * through postRpcData, naming a FriendRankingM class to bind the reply where one is expected.
 * ORDER_CRITERIA lists the sort key and direction pairs offered for ranking lists.
 */
package kr.elbeza.minime.service.friend;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class FriendRankingThread extends PocketColonyThread {
    
    public static final String MODULE_FRIEND_RANKING_LIST = "/rpc/friend/ranking/list"; //친구 기부 목록
    public static final String MODULE_FRIEND_RANKING_CHECKLASTWEEK = "/rpc/friend/ranking/checklastweek"; //지난주 집계 결과 목록
    public static final String MODULE_FRIEND_RANKING_RECEIVE_DONA_USERLIST = "/rpc/donapresent/receiveduserlist"; //기부받은 친구 목록
    public static final String MODULE_FRIEND_RANKING_SEND_DONA = "/rpc/donapresent/senddona"; //친구 기부
    public static final String MODULE_FRIEND_RANKING_ACCEPT_DONA = "/rpc/donapresent/acceptdona"; // 기부화분 확인
    public static final String MODULE_FRIEND_RANKING_ACCEPT_DONA_ALL = "/rpc/donapresent/acceptalldona"; // 기부 모두 확인
    	    
    /**
     * 인자     정의
          orderby    string 정렬기준 참조 (orderby : 기준 내용)
        - colonianName : 이름 desc
        - updatetime : 방문일 desc
        - updatetime : 방문일 asc
        - starSignid : 별자리 desc
        - level : 레벨 desc
        - level : 레벨 asc
        - logintime : 최종로그인일 desc
    */
    public static final OrderStringPair[] ORDER_CRITERIA = {
        new OrderStringPair("colonianName", "desc"),
        new OrderStringPair("updatetime", "desc"),
        new OrderStringPair("updatetime", "asc"),
        new OrderStringPair("starSignid", "desc"),
        new OrderStringPair("level", "desc"),
        new OrderStringPair("level", "asc"),
        new OrderStringPair("logintime", "desc"),
    };
            
    /**
     * Only moduleName is set here; no completion listener is assigned, unlike FriendThread's
     * two-argument constructor.
     */
    public FriendRankingThread(String moduleName) {
        this.moduleName = moduleName;
    }
    
    /**
     * Compares moduleName with equals against each path in turn. A null or unknown moduleName
     * falls through every branch and nothing is posted. Dispatch starts straight away, with no
     * super.run() call first.
     */
    @Override
    public void run() {
    	
        if(MODULE_FRIEND_RANKING_LIST.equals(moduleName)) {
        	friendRankingList();
        }else if(MODULE_FRIEND_RANKING_CHECKLASTWEEK.equals(moduleName)) {
        	friendChecklastWeek();
        }else if(MODULE_FRIEND_RANKING_RECEIVE_DONA_USERLIST.equals(moduleName)) {
        	receiveDonaUserList();
        }else if(MODULE_FRIEND_RANKING_ACCEPT_DONA.equals(moduleName)) {
        	acceptDona();
        }else if(MODULE_FRIEND_RANKING_ACCEPT_DONA_ALL.equals(moduleName)) {
        	acceptDonaAll();
        }else if(MODULE_FRIEND_RANKING_SEND_DONA.equals(moduleName)) {
        	sendDona();
        }
    }
    
    /**
     * Forwards rowno, rowcnt and order from parameter but no orderby key, and binds the reply as
     * FriendRankingM.RankingList. A key that is missing from parameter is put as whatever
     * parameter.get returns for it.
     */
    public void friendRankingList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();      
        commandMap.put("moduleName", moduleName);
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("order", parameter.get("order"));
                
        super.postRpcData(super.getUrl(),
                commandMap, FriendRankingM.RankingList.class);
    }
    
    /**
     * Sends only moduleName and uses the postRpcData overload that takes no result class.
     */
    public void friendChecklastWeek() {
        Map<String, Object> commandMap = new HashMap<String, Object>();      
        commandMap.put("moduleName", moduleName);
        
        super.postRpcData(super.getUrl(),
                commandMap);
    }
    
    /**
     * Binds the reply as FriendRankingM.DonaUserList, whose friendList holds
     * FriendRankingM.FriendItem rows.
     */
    public void receiveDonaUserList() { //기부받은 친구 목록
      	Map<String, Object> commandMap = new HashMap<String, Object>();     
    	commandMap.put("moduleName", moduleName);
 
        super.postRpcData(super.getUrl(),
        		commandMap, FriendRankingM.DonaUserList.class);
    }
    
    /**
     * Needs both frienduserid and receivedtime set in parameter before run. No result class is
     * bound.
     */
    public void acceptDona() { //기부 화분 확인
    	Map<String, Object> commandMap = new HashMap<String, Object>();
    	commandMap.put("moduleName", moduleName);
    	commandMap.put("frienduserid", parameter.get("frienduserid"));
    	commandMap.put("receivedtime", parameter.get("receivedtime"));
    	
        super.postRpcData(super.getUrl(), commandMap);
    }
    
    public void acceptDonaAll() { //기부 모두 확인
    	Map<String, Object> commandMap = new HashMap<String, Object>();      
        commandMap.put("moduleName", moduleName);
        
        super.postRpcData(super.getUrl(),
                commandMap);
    }
    
    /**
     * Needs frienduserid. The reply binds to FriendRankingM.LeftInfo, which holds a LeftinfoItem
     * with the donation counters and remaining time.
     */
    public void sendDona() { //친구 기부하기
      	Map<String, Object> commandMap = new HashMap<String, Object>();     
    	commandMap.put("moduleName", moduleName);
    	commandMap.put("frienduserid", parameter.get("frienduserid")); 
 
        super.postRpcData(super.getUrl(),
        		commandMap, FriendRankingM.LeftInfo.class);
    }
    
    /**
     * Sort key and direction, sent as orderby and order. This is a distinct type from
     * FriendThread.OrderStringPair, so instances of the two can't be mixed.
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
