/*
 * Holds the response models for the settings and promotion RPCs; each nested class mirrors one
 * result payload and is passed as a result type to SettingThread's RPC calls. Two of them,
 * PingPongSettingResultData.Data and PushNoticeResultData.Data, also travel the other way.
 * SettingThread's setter methods read their fields back out as request parameters, so a fetched
 * object can be edited and resent. The small helper methods turn string codes in a payload into
 * boolean checks.
 */
package kr.elbeza.minime.service.setting;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class SettingM extends ColonyBindResultModel {

    private final static String TAG = SettingM.class.getSimpleName();

    /**
     * Fixed serialization version for the outer model; keep it unchanged so previously serialized
     * instances stay readable.
     */
    private static final long serialVersionUID = -5879434147902569283L;


    /**
     * Result of the pingpong get call. The same Data object is what setPingpongSetting reads when
     * saving, so these field names and the keys used there must stay in step.
     */
    public static class PingPongSettingResultData extends ColonyBindResultModel {
        public Data data;

        public static class Data extends ColonyBindResultModel {
            public boolean isPingPong;
            public boolean isFollowPush;
            public boolean isCommentPush;
            public String commentOption;
            public boolean isRepingPush;
            public String repingOption;

        }
    }

    /**
     * One entry in CodePromoResultData.items; its fields are filled straight from the response.
     */
    public static class Item extends ColonyBindResultModel {
        private static final long serialVersionUID = -2438291064575031431L;

        public String name;
        public int cnt;
        public int itemno;
        public String tp;
    }

    /**
     * Result of promotion code redemption, the result type named by exeCodePromotion.
     */
    public static class CodePromoResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 2404731886549055968L;

        public boolean rewardSuccess;
        public int dona;
        public ArrayList<String> rewardType;
        public String message;

        public ArrayList<Item> items;
        public int limitsecs;
    }

    /**
     * Result of fbOptionsInfo; fpopen is the same key that updateFbOptions sends back.
     */
    public static class FBOptionsInfoResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 2404771886549055968L;

        public boolean fpopen;
        public String idsource;
    }

    /**
     * Result of pushNotice. Its Data is also the input to updatePushNotice, which sends
     * pushngstart, pushngend and all fourteen flags under their field names.
     */
    public static class PushNoticeResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -5387589591974530584L;
        public Data data;

        public static class Data extends ColonyBindResultModel {
            private static final long serialVersionUID = 6235447236470305948L;

            public String pushngstart;
            public String pushngend;
            public boolean p01;
            public boolean p02;
            public boolean p03;
            public boolean p04;
            public boolean p05;
            /**
             * Still copied and sent by updatePushNotice despite the deprecation, so the request
             * always carries a value for it.
             */
            @Deprecated
            public boolean p06;
            public boolean p07;
            public boolean p08;
            @Deprecated
            public boolean p09;
            public boolean p10;
            public boolean p11;
            public boolean p12;
            public boolean p13;
            public boolean p14;

        }
    }

    public static class VisitMessageResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 2404771886349055968L;

        public String message;
    }

    /**
     * Result type for getaccountsetting, setaccountinfo and both Google account calls; idsource is
     * compared against the ID_SOURCE constants below.
     */
    public static class AcountInfoResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 1631111474339675248L;
        public static final String ID_SOURCE_NR = "NR";
        public static final String ID_SOURCE_GL = "GL";
        public static final String ID_SOURCE_PC = "PC";

        public int mid;
        public String idsource;
        public String loginid;
        public String rtoken;
        public boolean changeaccount;

        /**
         * True only when idsource is exactly "PC". TextUtils.equals returns false when idsource is
         * null, so an unset value counts as no account.
         */
        public boolean hasAccountSet() {
            return TextUtils.equals(idsource, ID_SOURCE_PC);
        }

        /**
         * Same check against "GL"; an idsource of "NR" or null gives false here and in
         * hasAccountSet.
         */
        public boolean hasGoogleAccountSet() {
            return TextUtils.equals(idsource, ID_SOURCE_GL);
        }
    }

    public static class MyProfileResultData extends ColonyBindResultModel {

        public static final String RECOMMEND_YN_Y = "Y";
        public static final String RECOMMEND_YN_N = "N";

        public int mid;
        public String nickname;
        public String profile;
        public int starsignid;
        public String starsignname;
        public String recommendyn;

        /**
         * True only for exactly "Y"; "N", null or a lowercase "y" all give false.
         */
        public boolean hasPermitionToRecommend() {
            return TextUtils.equals(recommendyn, RECOMMEND_YN_Y);
        }
    }

}
