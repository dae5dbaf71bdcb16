/*
 * Reply models for the visitor calls: VisitorList and VisitorRankList both extend Paging, so
 * rowno, rowcnt and order sit beside the returned rows in one object. VisitorList holds Thread
 * rows plus todayVisitorCount. VisitorRankList holds VisitorItem rows with the caller's own
 * ranking fields and two timestamps.
 */
package kr.elbeza.minime.service.social;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class VisitorlistM extends ColonyBindResultModel {

    private static final long serialVersionUID = 843651065136094686L;

    /**
     * Paging
     */
    public static class Paging extends ColonyBindResultModel {

        /**
         * Each serializable class here declares its own serialVersionUID; changing one makes
         * previously serialized instances of that class fail to deserialize.
         */
        private static final long serialVersionUID = -5222045675027746016L;

        public long rowno; // 시작번호
        public int rowcnt; // 요청 row 수
        public String order; // 정렬(asc or desc -> 오름차순 or 내림차순)
    }

    /**
     * 방문자 랭킹 항목 모델
     */
    public static class VisitorItem extends ColonyBindResultModel {
        private static final long serialVersionUID = -358775852090798130L;
        public String nickname;
        public int score;
        public int rank;
        public int brank;
        public int starsignid;
        public int mid;

        public boolean ui_loader;
        public boolean treefood;
        public boolean friend;

        public String fbid;
        public int time;
    }
    
    /**
     * 방문자 리스트 항목 모델
     */
    public static class Thread extends ColonyBindResultModel {
        private static final long serialVersionUID = -358775852090698130L;


        /**
         * Each row carries two member ids, mid and targetMid, and the target's nickname and star
         * sign come with it.
         */
        public int mid;
        public String targetNickname;
        public int targetStarSignid;
        public int type;
        public String fbid;
        public long actiondate;
        public String status;
        public boolean treefood;
        public boolean fpopen;
        public int targetMid;

        public boolean ui_loader;

    }
    

    public static class VisitorList extends Paging {
        private static final long serialVersionUID = -1339130042996977492L;

        public int todayVisitorCount;
        public List<Thread> visitorList;
    }
    
    public static class VisitorRankList extends Paging {
        private static final long serialVersionUID = -1339130042996987492L;

        public List<VisitorItem> rankingList;
        public int myRanking;
        public int myBeforeRanking;
        /**
         * endTime and currentTime arrive in the same reply, so a remaining time worked out as
         * endTime minus currentTime takes both values from one source.
         */
        public long endTime;
        public long currentTime;
    }
    
    

}
