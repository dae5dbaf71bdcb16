/*
 * Groups the reply types of the family chat and family group RPCs as nested classes, one per call,
 * each extending ColonyBindResultModel. The message classes share the fields mid, msgid, msg,
 * msgtype and ctime. The group classes share a Fam shape, and the info reply's Fam adds markimg.
 * String fields start as empty strings, so a new instance holds no null strings until a value is
 * assigned.
 */
package kr.elbeza.minime.service.fam;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FamGroupChatM extends ColonyBindResultModel
{
    private static final String TAG = FamGroupChatM.class.getSimpleName();

    private static final long serialVersionUID = 6681568447165149749L;

    // delmessage result data
    public static class DelMessageResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = -2419889298785546582L;
        public long msgid;

    }

    // sendmessage result data
    public static class SendMessageResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = -2419889298785546582L;
        public long mid;
        public long msgid;
        public String msg = "";
        public String msgtype = "";
        public long ctime;

    }

    // messagelist result data
    public static class MessageListResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 7074616415269199266L;
        /**
         * messages holds the fetched chat items; notify is one more message with the same five
         * fields, held apart from the list.
         */
        public List<Item> messages;
        public Notify notify;

        public static class Item extends ColonyBindResultModel
        {
            private static final long serialVersionUID = 7799319805856986936L;
            public long mid;
            public long msgid;
            public String msg = "";
            public String msgtype = "";
            public long ctime;

            /**
             * Copies all five fields from a send reply, so a message just sent can join messages
             * in the same Item form; msg and msgtype share the same String references, and a null
             * argument throws NullPointerException.
             */
            public void setSendMessageResultData(SendMessageResultData sendMessageResultData)
            {
                mid         = sendMessageResultData.mid;
                msgid       = sendMessageResultData.msgid;
                msg         = sendMessageResultData.msg;
                msgtype     = sendMessageResultData.msgtype;
                ctime       = sendMessageResultData.ctime;
            }
        }

        public static class Notify extends ColonyBindResultModel
        {
            private static final long serialVersionUID = 7799319805856986936L;
            public long mid;
            public long msgid;
            public String msg = "";
            public String msgtype = "";
            public long ctime;
        }
    }

    // famgroupcreate result data
    public static class FamGroupCreateResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 7074616415269199266L;
        /**
         * FamGroupCreateResultData.Fam and FamGroupChangeInfoResultData.Fam are separate classes
         * with identical fields, so a value of one cannot be assigned to the other.
         */
        public Fam fam;

        public static class Fam extends ColonyBindResultModel
        {
            private static final long serialVersionUID = 7799319805856986936L;
            public int famid;
            public String faname = "";
            public int leadermid;
            public String famdetail = "";
            public int membercnt;
            public int maxmembercnt;
        }
    }

    // famgroupchangeinfo result data
    public static class FamGroupChangeInfoResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 7074616415269199266L;
        public Fam fam;

        public static class Fam extends ColonyBindResultModel
        {
            private static final long serialVersionUID = 7799319805856986936L;
            public int famid;
            public String faname = "";
            public int leadermid;
            public String famdetail = "";
            public int membercnt;
            public int maxmembercnt;
        }
    }

    // famgroupinfo result data
    public static class FamGroupInfoResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 7074616415269199266L;
        /**
         * Starts as null, unlike the empty strings inside Fam, so readers of an info reply should
         * check fam before use.
         */
        public Fam fam = null;

        public static class Fam extends ColonyBindResultModel
        {
            private static final long serialVersionUID = 7799319805856986936L;
            public int famid;
            public String faname = "";
            public int leadermid;
            public String famdetail = "";
            public int membercnt;
            public int maxmembercnt;
            /**
             * markimg appears only in this Fam variant.
             */
            public String markimg = "";
        }
    }

    // famgroupmarkingreqmarkimg result data
    public static class FamMarkingReqImgResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 7074616415269199266L;
        /**
         * Both marking replies carry only this one flag, under the same name reqmarkimg.
         */
        public boolean reqmarkimg;
    }

    // famgroupmarkinginfo result data
    public static class FamMarkingInfoResultData extends ColonyBindResultModel
    {
        private static final long serialVersionUID = 7074616415269199266L;
        public boolean reqmarkimg;
    }

}
