/*
 * Result models for the capsule event, filled from server replies through the
 * ColonyBindResultModel base. CapsuleInfo is the aggregate. It carries the found and set flags,
 * the find and set type strings, and three nested models: a CapsuleStatusInfo for timing and open
 * state, a FindCapsuleItem for the capsule just found and a SetCapsuleItem for the capsule placed.
 * The two item models hold the same field names, so one reply shape can fill either of them.
 */
package kr.elbeza.minime.service.event;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class CapsuleEvent extends ColonyBindResultModel {
    
    /**
     * Describes the capsule that has been set. It groups effect placement, item identity,
     * checksums, capsule timing, prices and capsule-kind flags in one flat model.
     */
    public static class SetCapsuleItem extends ColonyBindResultModel {
        
        public String direction = null;
        public float ef_scale = 0, ef_posx = 0, ef_posy = 0;
        public String dummy = null;
        public String item_kind = null;
        public int item_no = 0;
        public int item_type_no = 0;
        public String item_type = null;
        public String item_name = null;
        public int item_amt = 0;
        public int rarity = 0;
        public float limitDay = 0;
        public String useCheckSum = null;
        /**
         * Both checksums are held as floats in this model.
         */
        public float pngchksum = 0, cbfchksum = 0;
        public int capsuleEventId = 0;
        public int eventGachaNo = 0;
        public String capsuleType = null;
        public float timeValue = 0;
        public int bucketNo = 0;
        public int capsuleNo = 0;
        public float findTime = 0;
        public float setTime = 0;
        /**
         * Here reduceMinute is an int and remainTime is a float; FindCapsuleItem declares these
         * two the other way round, so values bind with different numeric types in each model.
         */
        public int reduceMinute = 0;
        public float openTime = 0;
        public int donaPrice = 0;
        public int openPrice = 0;
        public float remainTime = 0;
        /**
         * One flag per capsule kind, from none through timer to gold, silver and bronze, so
         * readers test a boolean rather than parse capsuleType.
         */
        public boolean isNoneCapsule = false;
        public boolean isTimerCapsule = false;
        public boolean isCapsule = false;
        public boolean isGoldCapsule = false;
        public boolean isSilverCapsule = false;
        public boolean isBronzeCapsule = false;
        
        /**
         * These carry the same item data under joined names, next to the underscored item_no,
         * item_name, item_type and item_kind, and each spelling is bound on its own.
         */
        public int itemno = 0;
        public String itemname = null;
        public String itemtype = null;
        public String itemkind = null;
        
    }
    
    /**
     * Describes the capsule just found, with the same field set as SetCapsuleItem.
     */
    public static class FindCapsuleItem extends ColonyBindResultModel {
        
        public String direction = null;
        public float ef_scale = 0;
        public float ef_posx = 0;
        public float ef_posy = 0;
        public String dummy = null;
        
        public String item_kind = null;
        public int item_no = 0;
        public int item_type_no = 0;
        public String item_type = null;
        public String item_name = null;
        public int item_amt = 0;
        public int rarity = 0;
        public float limitDay = 0;
        public String useCheckSum = null;
        
        public float pngchksum = 0;
        public float cbfchksum = 0;
        
        public int capsuleEventId = 0;
        public int eventGachaNo = 0;
        public String capsuleType = null;
        public float timeValue = 0;
        public int bucketNo = 0;
        public int capsuleNo = 0;
        public float findTime = 0;
        public float setTime = 0;
        public float reduceMinute = 0;
        public float openTime = 0;
        public int donaPrice = 0;
        public int openPrice = 0;
        /**
         * Declared as an int here, so a fractional remaining time cannot be held in this model.
         */
        public int remainTime = 0;
        public boolean isNoneCapsule = false;
        public boolean isTimerCapsule = false;
        public boolean isCapsule = false;
        public boolean isGoldCapsule = false;
        public boolean isSilverCapsule = false;
        public boolean isBronzeCapsule = false;
        public int itemno = 0;
        public String itemname = null;
        public String itemtype = null;
        public String itemkind = null;
    }
    
    /**
     * 캡슐 현황 상태를 관리
     * 
     */
    public static class CapsuleStatusInfo extends ColonyBindResultModel {
        
        /**
         * Timing values for the event, next to the flags that say whether a capsule can be set or
         * opened now.
         */
        public float openInterval = 0;
        public float remainTime = 0;
        public float intervalTime = 0;
        public boolean isEventOpen = false;
        public boolean isHotTime = false;
        public boolean isCapsuleSet = false;
        public boolean isOpenPossible = false;
    }
    
    /**
     * 캡슐에 대한 정보
     * 
     */
    public static class CapsuleInfo extends ColonyBindResultModel {
        
        /**
         * The string form of the find and set kinds, next to one boolean per kind found.
         */
        public String findType = null;
        public String setType = null;
        public boolean isOpenCapsule = false;
        public boolean isNoneCapsuleFound = false;
        public boolean isTimerCapsuleFound = false;
        public boolean isCapsuleFound = false;
        public boolean isBronzeCapsuleFound = false;
        public boolean isSilverCapsuleFound = false;
        public boolean isGoldCapsuleFound = false;
        public boolean isInitCapsule = false;
        public boolean isGiveUpCapsule = false;
        /**
         * Nested models stay null until a reply includes them, so callers check them before
         * reading.
         */
        public CapsuleStatusInfo capsuleStatusInfo;
        public FindCapsuleItem findCapsuleItem;
        public SetCapsuleItem setCapsuleItem;
    }
}
