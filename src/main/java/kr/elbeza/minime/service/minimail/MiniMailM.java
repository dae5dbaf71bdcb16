/*
 * Holds the response models for the mini-mail RPC calls as nested classes, each extending
 * ColonyBindResultModel so that MiniMailThread can pass its class to postRpcData as the result
 * type. The outer class has no data of its own beyond its serialVersionUID. Some types are shared
 * across calls: Mail is the list element, the payload of MailDetail and the result type of both
 * mail deletes, and MessageListResultData.Item is also embedded in DeleteMiniMailResultData.
 */
package kr.elbeza.minime.service.minimail;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class MiniMailM extends ColonyBindResultModel {

    private static final long serialVersionUID = 7819579414499667590L;

    /**
     * Shared by list rows, the detail view and the delete responses, so changing a field here
     * affects all of those calls.
     */
    public static class Mail extends ColonyBindResultModel {

        private static final long serialVersionUID = -1291645761969675968L;

        public int fid;
        public String friendstatus;
        public int mno;
        public String readstatus;
        public String title;
        public int tid;
        public long ct;

        public int starsignid;
        public String nickname;
        public String content;

        // ui loader item
        public boolean ui_loader;

    }

    /**
     * Paged list result for sendList and revList; rowcnt, rowno and order correspond to the
     * request values of the same names.
     */
    public static class MailList extends ColonyBindResultModel {

        private static final long serialVersionUID = -6907063500929493872L;

        public ArrayList<Mail> maillist;	// 리스트
        public int rowcnt;			// 리스트에 표시할 개수
        public String order;
        public long rowno;

    }

    public static class MailDetail extends ColonyBindResultModel {

        private static final long serialVersionUID = 6040583481335107014L;

        public Mail mail;

    }

    /**
     * Result type of execSendmail, the sendmail path taken only when the thread was built by a
     * static launcher.
     */
    public static class SendMailResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -323502789987325113L;

        public long mno;
        public String dt;
        public long ct;
        public boolean sent;
    }

    public static class MessageListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -1771313870078411293L;

        List<Item> usermsglist;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -7234309475284232477L;

            public int nmc;
            public String lmd;
            public long ut;
            public long msgno;
            public FriendMsgInfo friendmsginfo;

            public static class FriendMsgInfo extends ColonyBindResultModel {
                private static final long serialVersionUID = -8480058511586446602L;

                public long mid;
                public boolean isfriend;
                public boolean isretired;
                public boolean isblock;
                public String nickname;
                public int startsingid;
            }
        }
    }

    /**
     * Paged conversation result for execMessageDetail; unlike MailList its rows are the slimmer
     * Item with only ct, dt and mno, and the other party's details appear once in friendinf.
     */
    public static class MessageDetailResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -3930602951489261110L;

        public int rowcnt;
        public long rowno;
        public String order;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 5862514667321014592L;
            public long ct;
            public String dt;
            public long mno;
        }

        public List<Item> usermaillist;
        public FriendInf friendinf;

        public static class FriendInf extends ColonyBindResultModel {
            private static final long serialVersionUID = -5761103035803235732L;
            public long mid;
            public boolean isfriend;
            public boolean isretired;
            public boolean isblock;
            public String nickname;
            public int startsingid;
        }
    }

    /**
     * Result type for both execDeleteUserMessage and execDeleteMinimail, so a change to it affects
     * both calls.
     */
    public static class DeleteUserMessage extends ColonyBindResultModel {
        private static final long serialVersionUID = 7562772578722452948L;
        public boolean del;
    }

    public static class DeleteMiniMailResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 4232217678536101225L;

        public boolean del;
        public MessageListResultData.Item umsg;
    }
}
