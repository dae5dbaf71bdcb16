/*
 * Result types for planet RPC requests. PlanetM is posted as the result class by PlanetThread's
 * home, helper and global random requests, and gathers nested sub-models such as target planet
 * info, image set, weather, roulette, tutorial, package and free trial state. Several nested
 * classes are the result types of other requests: GiveWater, GetTreeFood, TargetPlanetInfo,
 * FreeTrialFinish, MagicCardInfo and ReviewModel. The static getUpdateModel turns a map of
 * underscore-joined strings into an UpdateModel of item number and type pairs.
 */
package kr.elbeza.minime.service.planet;

import java.util.ArrayList;
import java.util.HashMap;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.event.CapsuleEvent;
import kr.elbeza.minime.service.startup.ActivityParamsM;
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.service.userinfo.AvatarM;

public class PlanetM extends ColonyBindResultModel {

    private static final long serialVersionUID = -9094878421601434199L;

    public BadgeM badge;
    public TutorialInfo tutorialInfo;
    public int fbWaitingCnt;                        //페북 새글 갯수
    public EventMainInfo eventMainInfo;             //icon 정보
    public AvatarM myAvatar;
    public AvatarM targetAvatar;
    /**
     * Both this object and targetPlanetImage carry a planetsetlist of PlanetItem.
     */
    public TargetPlanetInfo targetPlanetInfo;
    public WeatherStatus weatherStatus;
    public DailyRoulette dailyRouletteStatus;
    public int todayVisitorCount;                   // 오늘 들린친구수
    public TargetPlanetImage targetPlanetImage;
    public String targetFbid;                       //Global Explorer 내 별만들기 위해 필요 (안변함) 없을시 빈값임.(겟가능)
    public int targetMid;                           //Global Explorer 내 별만들기 위해 필요 (안변함) 값은 숫자
    public DonaPremiumM donaPremium;
    public int marketsoldcnt;                       //벌관 마켓 판매 수량
    public String reviewpopupmsg;                   //리뷰 유도 메세지 (없으면 안띄움)
    public boolean wishList;                        // 하트
    /**
     * reviewevent and accsetting get false in their declarations, and the constructor below sets
     * wishList and eventMainInfo, so an instance made with new has these values before any
     * response fills it.
     */
    public boolean reviewevent = false;
    public boolean accsetting = false;
    public String accsettingmsg;
    public BillM.VipStage vipstage;
    public ArrayList<EventInfos> eventinfos;
    public CapsuleEvent.CapsuleInfo capsuleInfo;
    public FreeTrialInfo freetrialinfo;
    public ActivityParamsM activityParams;
    public PackageInfo packageInfo;

    public PlanetM() {
        this.wishList = false;
        eventMainInfo = null;
    }

    /**
     * Returns null for a null map, and an UpdateModel with an empty items array for an empty map.
     * Keys are only used to reach values; each value must have the form number_type, for example
     * "1203_B" gives itemno 1203 and itemtype "B".
     */
    public static UpdateModel getUpdateModel(HashMap<String, String> mHashMapCapsuleUpdatePlanet2) {

        if (mHashMapCapsuleUpdatePlanet2 == null)
            return null;

        UpdateModel updateModel = new UpdateModel();
        // The array gets exactly one slot per map entry, and i fills it in the map's key iteration
        // order, which HashMap leaves undefined, so items come out in no set order.
        updateModel.items = new UpdateModel.UpdateItem[mHashMapCapsuleUpdatePlanet2.size()];
        int i = 0;

        for (String key : mHashMapCapsuleUpdatePlanet2.keySet()) {
            String item = mHashMapCapsuleUpdatePlanet2.get(key);

            // A value with no "_" gives a one-element array and strArr[1] throws
            // ArrayIndexOutOfBoundsException; a non-numeric first part makes parseInt throw
            // NumberFormatException; parts after the second are ignored, so "1203_B_x" still
            // yields 1203 and "B".
            String[] strArr = item.split("_");

            // UpdateItem is an inner, non-static class, so each one has to be created through an
            // UpdateModel instance.
            updateModel.items[i] = updateModel.new UpdateItem();
            updateModel.items[i].itemno = Integer.parseInt(strArr[0]); // 아이템 번호
            updateModel.items[i].itemtype = strArr[1]; // 아이템 타입

            i++;
        }

        return updateModel;
    }

    /**
     * Holds only the planet item list, with the same element type as
     * TargetPlanetInfo.planetsetlist.
     */
    public static class TargetPlanetImage extends ColonyBindResultModel {
        private static final long serialVersionUID = 990480700275748722L;
        public ArrayList<PlanetItem> planetsetlist;
    }

    /**
     * The checksums here are int, while GetTreeFood.specialItemInfo declares its cbfchksum and
     * pngchksum as float.
     */
    public static class PlanetItem extends ColonyBindResultModel {
        private static final long serialVersionUID = -6617898545578198773L;
        public int itemno;
        public String itemtype;
        public int soundno;
        public int cbfchksum;
        public int pngchksum;
        public int sdchksum;
    }

    /**
     * Reached through TargetPlanetInfo.treeinfo, which PlanetThread's tree info and item update
     * requests return.
     */
    public static class TreeInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 317108336376545180L;
        public int treeitemno;
        public int treeitemseq;                     //이친구는 UPDATE할떄 아이템 시퀀스
        public int treepngchksum;                   //이친구는 UPDATE할떄 일단 쓰지 않음.
        public String treeitemname;                 //나무이름.
        /**
         * Kept as a String, not a number, unlike the long time fields elsewhere in this file.
         */
        public String lastchecktime;
        public boolean canharvest;                  //수확가능 여부
        public boolean canwater;                    //물주기 가능여부
        public int harvestdonacost;                 //수확하기 위해 필요 코코넛 기준치
        public int wateringdonacost;                //물주기 위해 사용 되는 코코넛 기준치
        public int fooditemno;                      //수확한 열매 아이템 번호
        public int exp;                             //현재 가진 경력치
        public int lv;
        /**
         * exp is read against expmin and expmax, and lv against maxlv; expmaxlv counts how often
         * the top level was reached.
         */
        public int expmin;
        public int expmax;
        public int expmaxlv;
        public int maxlv;
        public String fooditemtype;
        public int foodcnt;                      //수확한 열매 아이템 개수
        public String fooditemname;
        public int foodlimit;                       //수확 가능한 수량 제한
    }

    /**
     * Set to null by the PlanetM constructor, so code reading PlanetM.eventMainInfo must allow for
     * its absence.
     */
    public static class EventMainInfo extends ColonyBindResultModel {
        public String iconpath;
        public boolean isEventIconDisplay;
    }

    /**
     * Result type of PlanetThread.getTreeFood, whose request sends ownermid, donacost and cnt.
     */
    public static class GetTreeFood extends ColonyBindResultModel {

        private static final long serialVersionUID = 5516689631316176275L;

        public boolean canwater;
        public boolean canharvest;
        public int rewarddona;
        public Data data;
        /**
         * The field shares its name with the nested class below; Java tells them apart by context,
         * so a rename has to touch both.
         */
        public specialItemInfo specialItemInfo;

        public static class Data extends ColonyBindResultModel {
            private static final long serialVersionUID = -3096236537876515613L;
            public int harvestdonacost;
            public int wateringdonacost;
            public int itemexp;
            public int leftfoodcnt;
            public int treelv;
            public int usefoodcnt;
        }

        /**
         * Item granted alongside the harvest, with effect placement values for display; its
         * lowercase name is used as a type.
         */
        public static class specialItemInfo extends ColonyBindResultModel {
            private static final long serialVersionUID = -1875636537876515613L;
            public int item_no;
            public String item_type;
            public int item_type_no;
            public int item_amt;
            public String useCheckSum;
            public float cbfchksum;
            public float pngchksum;
            public float ef_posx; // 이펙트 x 좌표
            public float ef_posy; // 이펙트 y 좌표
            public float ef_scale; // 이펙트 x, y 비율
            public boolean isHarvest; // 열매 채취 코코넛 획득 이펙트용
            public String direction; // 사용 안함.
            public float limitDay; // 아이템 사용 기한
            public String dummy; // 더미
            public boolean harvest; // 사용안함.
            public String message;
            public String item_kind;
            public String item_name;
            public int rarity;
        }
    }

    /**
     * Held by PlanetM.freetrialinfo; leftsec and endTime are long, so they can carry epoch-sized
     * values.
     */
    public static class FreeTrialInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 990480700275748728L;
        public boolean freetrial;
        public long leftsec;
        public long endTime;
    }

    /**
     * Declares no fields, so the free trial finish request reads only what ColonyBindResultModel
     * itself holds.
     */
    public static class FreeTrialFinish extends ColonyBindResultModel {
        private static final long serialVersionUID = 5516689631316176275L;
    }

    /**
     * Result type of PlanetThread.giveWater, whose request sends ownermid and donacost.
     */
    public static class GiveWater extends ColonyBindResultModel {

        private static final long serialVersionUID = -5085395533080613398L;

        public boolean canwater;
        public boolean canharvest;
        public boolean iswatered;
        public int leftwatercnt;
        public int rewarddona;
        public Data data;

        /**
         * Declares no serialVersionUID, unlike the Data class beside it.
         */
        public static class RewardItems extends ColonyBindResultModel {
            public int item_no;
            public String item_type;
            public int item_type_no;
            public int item_amt;
            public String item_kind;
            public int limitDay;
        }

        /**
         * Holds two groups of fruit fields: the fooditem ones describe fruit turned into
         * experience, the getfood ones fruit obtained on harvest; the rest mirrors TreeInfo's
         * level and cost fields.
         */
        public static class Data extends ColonyBindResultModel {

            private static final long serialVersionUID = -7675511790878603253L;

            public int ownermid;
            public int itemseq;// 경험치 획득 아이템 번호
            public int fooditemno;// 경험치 획득 아이템 번호
            public String fooditemtype;// 경험치 획득 아이템 타입
            public int foodcnt; // 경험치 전환해서 사용되는 열매수

            public long harvesttime;
            public int itemexp;// 경험치 획득에 사용하는 열매의 값.
            public int expmin;// 경험치 최소값
            public int expmax; // 경험치 최대값
            public int maxlv; // 최대 나무 레벨
            public int lv;

            // 수확 관련
            public int getfooditemno;// 획득하는 물품번호(GMT관리)
            public String getfooditemtype;// 획득하는 물품타입(GMT관리)
            public int getfoodcnt; // 획득시 나오는 열매수.
            public String getfooditemname;
            public int getfoodlimit;// 획득 가능한 열매 한계치

            public int pngchksum;
            public int exp;                     // 현재 경험치
            public int expmaxlv; // 최대나무 레벨 달성 횟수

            public int harvestdonacost;
            public int wateringdonacost;

            public CapsuleEvent.CapsuleInfo capsuleInfo;

            public RewardItems[] rewardItems;

            /**
             * Prints only the scalar fields; capsuleInfo and rewardItems are not included.
             */
            @Override
            public String toString() {
                return "Data{" +
                        "ownermid=" + ownermid +
                        ", itemseq=" + itemseq +
                        ", fooditemno=" + fooditemno +
                        ", fooditemtype='" + fooditemtype + '\'' +
                        ", foodcnt=" + foodcnt +
                        ", harvesttime=" + harvesttime +
                        ", itemexp=" + itemexp +
                        ", expmin=" + expmin +
                        ", expmax=" + expmax +
                        ", lv=" + lv +
                        ", getfooditemno=" + getfooditemno +
                        ", getfooditemtype='" + getfooditemtype + '\'' +
                        ", getfoodcnt=" + getfoodcnt +
                        ", getfooditemname='" + getfooditemname + '\'' +
                        ", getfoodlimit=" + getfoodlimit +
                        ", pngchksum=" + pngchksum +
                        ", exp=" + exp +
                        ", maxlv=" + maxlv +
                        ", expmaxlv=" + expmaxlv +
                        ", harvestdonacost=" + harvestdonacost +
                        ", wateringdonacost=" + wateringdonacost +
                        '}';
            }
        }

        /**
         * Calls data.toString() directly, so data must be non-null or this throws
         * NullPointerException.
         */
        @Override
        public String toString() {
            return "GiveWater{" +
                    "canwater=" + canwater +
                    ", canharvest=" + canharvest +
                    ", iswatered=" + iswatered +
                    ", leftwatercnt=" + leftwatercnt +
                    ", rewarddona=" + rewarddona +
                    ", data=" + data.toString() +
                    '}';
        }
    }

    /**
     * Result type of both itemUpdate and treeInfo in PlanetThread; planetFilterFlag has the same
     * name as the flag itemUpdate sends.
     */
    public static class TargetPlanetInfo extends ColonyBindResultModel {

        private static final long serialVersionUID = -8828778089719500852L;

        public String nickname;
        public String profile;
        public String friendyn;
        public int starsignid;
        public String starsignname;
        public String invitecode;
        public String usertype;
        public int level;
        public int mid;
        public String useyn;
        public int exp;
        public TreeInfo treeinfo; // 나무 정보
        public ArrayList<PlanetItem> planetsetlist;// 목록
        public boolean planetFilterFlag;
        public boolean freetrial;
        public long leftsec;
        public long epochtime;
        public int leftwatercnt;
        public boolean canwater;
        public boolean canharvest;                      //밭에서 수확한지 24시간 지났음.
        public int vipPoint;
        public long vipPointExtinctTime;
        public boolean isMyColony;
    }

    /**
     * Result type of confirmReview; unlike most classes here it does not extend
     * ColonyBindResultModel.
     */
    public static class ReviewModel {
        public int ticketcnt;
    }

    public static class WeatherStatus extends ColonyBindResultModel {

        public String currentWeather;
        public boolean up;
        /**
         * remainTime is a float here while DailyRoulette.remainTime is an int, so the two are not
         * interchangeable without conversion.
         */
        public float remainTime;
        public boolean isUp;
        public boolean showChangeGradePopup;
        public boolean isFever;
    }

    public static class DailyRoulette extends ColonyBindResultModel {
        public boolean isNewBadge;
        public String cbfFileName;
        public int remainTime;
        public long rouletteEndTime;
        public boolean isDailyRoulette;
        public int rouletteId;
        public boolean isEvent;
    }

    /**
     * The String fields start as empty strings and crop_event_flag as false, so a new instance has
     * no null in them.
     */
    public static class EventInfos extends ColonyBindResultModel {
        private static final long serialVersionUID = 990480700275748728L;

        public int type;
        public String linkurl = "";
        public boolean effectCheck;
        public String iconpath = "";
        public String eventid = "";
        public long starttime, endtime;
        /**
         * on is a Boolean object, so unlike the primitive flags it stays null until a value is
         * set.
         */
        public Boolean on;
        public String ver = "";
        public Boolean crop_event_flag = false;
        public long leftsec;
        public int pluscnt;
    }

    /**
     * Built by getUpdateModel rather than from a response; it does not extend
     * ColonyBindResultModel.
     */
    public static class UpdateModel {
        public UpdateItem[] items;

        public class UpdateItem {
            public int itemno;
            public String itemtype;
        }
    }

    public static class TutorialInfo extends ColonyBindResultModel {
        public boolean isTutorial;
        public boolean isGachaPossible;
        public ArrayList<Integer> completeKeyList;
        public AvatarM pomiAvatarInfo;
    }

    /**
     * Not a ColonyBindResultModel; packageList holds one Package per entry, each with its own next
     * receive time.
     */
    public static class PackageInfo {
        public boolean isPaidPackage;
        public boolean isBubble;
        public String linkedPackageType;
        public Package[] packageList;

        public static class Package {
            public boolean isReceivedToday;
            public boolean isLastDay;
            public String packageType;
            public long nextReceiveTime;
        }
    }

    /**
     * Result type of PlanetThread.execMagicCardInfo.
     */
    public static class MagicCardInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 5516689631316176275L;

        public boolean magiccard;
        public long leftsec;
    }
}
