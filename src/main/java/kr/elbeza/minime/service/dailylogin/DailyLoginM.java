/*
 * Response models for the daily-login bonus RPC. DailyLoginThread posts with DailyLoginInfoPublic
 * as the result class. Its loginbonus field holds a DailyLoginInfo, which carries the stamp
 * entries (datas), the Reward entries and the bonus's id and time fields.
 */
package kr.elbeza.minime.service.dailylogin;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class DailyLoginM extends ColonyBindResultModel {

    private static final long serialVersionUID = -5062635538137373479L;

    /**
     * Outer wrapper: the reply's bonus data arrives nested under loginbonus rather than at top
     * level.
     */
    public static class DailyLoginInfoPublic extends ColonyBindResultModel {
        private static final long serialVersionUID = 15209605866120590L;
        public DailyLoginInfo loginbonus;
    }

    public static class DailyLoginInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 8492890412019342712L;

        /**
         * Per-stamp entries, each naming the item shown for that seal.
         */
        public List<DailyLogin> datas;
        /**
         * Items granted by the bonus, each with its kind, type, name, number and count.
         */
        public List<Reward> rewards;
        public int bonusid;
        public String checkterm;
        public long starttime;
        public long endtime;
        public long gettime;
        public int targetidx;
    }

    public static class DailyLogin extends ColonyBindResultModel {
        private static final long serialVersionUID = -5649241501410584276L;
        public int sealid;
        public int itemno;
        public String itemkind;
        public String itemtype;
        public int pngchksum;
    }

    public static class Reward extends ColonyBindResultModel {
        private static final long serialVersionUID = -1597981005395473635L;
        public String itemkind;
        public String itemtype;
        public String itemname;
        public int itemno;
        public int count;
        public int pngchksum;
    }
}
