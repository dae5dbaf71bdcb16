/*
 * Defines the response shapes that QuestThread's quest RPC calls are bound into: paged quest
 * lists, one quest's detail with its rewards and conditions, and the dona amounts returned when a
 * quest is cleared with dona. Every nested type extends ColonyBindResultModel and carries only
 * public fields. QuestListActive takes its paging fields from Paging, and QuestDetail extends
 * Quest to add detail-only fields.
 */
package kr.elbeza.minime.service.quest;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class QuestM extends ColonyBindResultModel{

    private static final long serialVersionUID = 1729465466033507392L;

    /**
     * Wraps a donaAmount in its amount field; questDonaClear in QuestThread parses resultData
     * straight into donaAmount rather than into this wrapper.
     */
    public static class QuestDonaAmount extends ColonyBindResultModel{

        private static final long serialVersionUID = 767726737774932367L;
        public donaAmount amount;
    }

    /**
     * Built by QuestThread.questDonaClear from the resultData string through JsonUtil.parseJson,
     * then handed to the complete listener as the result data.
     */
    public static class donaAmount extends ColonyBindResultModel {

        private static final long serialVersionUID = 8881150208059298266L;
        public int donafreeamt;
        public int donapayamt;
    }

    /**
     * Result type for both the active and the completed list calls in QuestThread, so a
     * completed-list reply lands in the same fields; rowcnt, rowno and order come from Paging.
     */
    public static class QuestListActive extends Paging {


        private static final long serialVersionUID = 760686635391533862L;
        public List<Quest> activeList;
        public List<Quest> completeList;
    }

    public static class Paging extends ColonyBindResultModel {

        private static final long serialVersionUID = 5731672321453292033L;
        public int rowcnt;
        public long rowno;
        public String order;

    }

    /**
     * Result type of the detail call; it inherits every Quest field, so a field added to Quest
     * also appears in each detail reply.
     */
    public static class QuestDetail extends Quest{


        private static final long serialVersionUID = 727679608273885915L;
        public int donaClearValue;
        public String startMsg;
        public List<reward> rewardList;
        public List<condition> conditionList;
    }

    public static class Quest extends ColonyBindResultModel {

        private static final long serialVersionUID = -6660776538333463474L;
        public int questid;
        public int npcid;
        public int difficulty;
        public String title;
        public String npcNickname;
        public String status;
        public long starttime;
        public boolean ui_loader;
        public long updatetime;
        public long endtime;
        public boolean read;
    }

    public static class condition extends ColonyBindResultModel{

        private static final long serialVersionUID = 3180675071970238297L;
        public int cid;
        public String actionType;
        public String actionOpt;
        public String actionCmd;
        public int ucnt;
        public int tcnt;
        public String hint;
        public boolean cfg;
        public String text;
        public int ut;
    }

    public static class reward extends ColonyBindResultModel{

        private static final long serialVersionUID = -5334848173782858192L;

        public int itemNo;
        public String itemType;
        public String itemName;
        public String type;
        public int value;
        public int rule1;
        public int rule2;
        public int pngchksum;
    }
}
