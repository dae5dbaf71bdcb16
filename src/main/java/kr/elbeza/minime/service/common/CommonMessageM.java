/*
 * Models a common message whose kind is given by code. The fields of every kind sit side by side
 * in CommonMessageData, grouped under notice, quest and login-bonus comments, so which group
 * applies depends on code. Rewards and bonus entries are nested model classes.
 */
package kr.elbeza.minime.service.common;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 공통 메시지 (공지, 퀘스트, 로그인 보너스 ...) that a response carries in commonMessageList: a code
 * that says what it is, and its data.
 */
public class CommonMessageM extends ColonyBindResultModel {
    private static final long serialVersionUID = 5581305870162957733L;

    public String code;
    public CommonMessageData data;

    public static class CommonMessageData extends ColonyBindResultModel {
        private static final long serialVersionUID = -7386018244215874125L;

        // 공지
        public long starttime;
        /**
         * starttime and endtime are longs, unlike the int ids around them.
         */
        public long endtime;
        public int infoseq;
        public String popupyn;
        public String title;
        public int npcid;
        public String npcname;
        public String detail;

        // 퀘스트
        public String startMsg;
        public String completeMsg;
        /**
         * Quest rewards come as an array, while the login-bonus lists below are Lists.
         */
        public QuestReward[] rewardList;

        // 로그인 보너스
        public int bonusid;
        public int targetidx;
        public List<LoginBonusItem> datas;
        /**
         * datas and rewards share LoginBonusItem, so one item shape serves both lists.
         */
        public List<LoginBonusItem> rewards;
        public String bgimg;
        public int dsid;
        public int sno;

        public static class QuestReward extends ColonyBindResultModel {
            private static final long serialVersionUID = 2901566390470719522L;

            public String type;
            public int itemNo;
            public String itemType;
            public String itemName;
            public int value;
            // M: 메달 id, C: 요리 포인트
            public int rule1;
            public int rule2;
        }

        public static class LoginBonusItem extends ColonyBindResultModel {
            private static final long serialVersionUID = -4457745402180650519L;

            public int sealid;
            public String itemkind;
            public String itemtype;
            public int itemno;
            public String itemname;
            public int count;
            /**
             * time is a long, as are starttime and endtime.
             */
            public long time;
        }
    }
}
