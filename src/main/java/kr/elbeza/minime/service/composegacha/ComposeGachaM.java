/*
 * Holds the response models for the compose-gacha RPCs. Each nested result class extends
 * ColonyBindResultModel, and ComposeGachaThread passes them as target classes when it posts a
 * request. ListResultData nests groups, and each group carries its own item list.
 * CollectionResultData and UseritemResultData each carry a flat item list, and
 * ComposeitemResultData carries one item plus a completion flag. Every Y/N or kind check goes
 * through TextUtils.equals, so a null field reads as false and never throws.
 */
package kr.elbeza.minime.service.composegacha;

import android.text.TextUtils;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * description   : 조합하기 데이타 모델
 *
 */
@SuppressWarnings("unused")
public class ComposeGachaM extends ColonyBindResultModel {
    private static final String TAG = "ComposeGachaM";

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 7283338708405356597L;

    /* 조합하기 리스트.*/
    public static class ListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 8609431307305250348L;
        /**
         * Groups of compose items; each group holds its own items in cglist.
         */
        public List<Group> cgglist;
        
        public static class Group extends ColonyBindResultModel {
            private static final long serialVersionUID = -9030159220223138800L;

            public static final String NEW_YN_Y = "Y";
            public static final String NEW_YN_N = "N";
            
            public int     cggno;
            public int     colorno;
            public int     shoporder;
            public String  detail;
            public long    starttime;
            public long    endtime;
            /**
             * Only the exact string "Y" marks the group as new; "N", null or any other value makes
             * isNew() return false.
             */
            public String  newyn;
            /**
             * Items offered within this group, each with its own cgno, which is sent back with the
             * group's cggno when composing.
             */
            public List<Item> cglist;

            public boolean isNew(){
                return TextUtils.equals(newyn, NEW_YN_Y);
            }
        }

        /**
         * One composable item; itemkind decides which of the three kind checks below is true.
         */
        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 4076216704363105281L;

            public static final String ITEM_KIND_U = "U";
            public static final String ITEM_KIND_R = "R";
            public static final String ITEM_KIND_P = "P";
            
            public int cgno;
            public int gaugefull;
            public int price;
            /**
             * The three ITEM_KIND constants differ, so at most one kind check is true; a value
             * matching none of them, or null, makes all three false.
             */
            public String itemkind;
            public int colorno;
            
            /* 패션 아이템 체크 */
            public boolean isFasionItem() {
                return TextUtils.equals(itemkind, ITEM_KIND_U);
            }
            
            /* 룸 아이템 체크 */
            public boolean isRoomItem() {
                return TextUtils.equals(itemkind, ITEM_KIND_R);
            }
            
            /* 행성 아이템 체크 */
            public boolean isPlanetItem() {
                return TextUtils.equals(itemkind, ITEM_KIND_P);
            }
        }

    }
    
    /* 모아놓은 아이템 리스트.*/
    public static class CollectionResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 136473595773267332L;

        /**
         * Compared against gotyn by hasGot(); these constants sit on the outer result class, while
         * UseritemResultData declares its own on its Item.
         */
        public static final String GOT_Y = "Y";
        public static final String GOT_N = "N";

        public List<Item>       items;
        
        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 3849937107952034078L;

            public String itemname;
            public String itemkind;
            public String itemtype;
            public int    itemno;
            public int    price;
            public int    weight;
            public int    pngchksum;
            /**
             * Only "Y" counts as owned; null or any other string makes hasGot() false.
             */
            public String gotyn;
            public int    collectcnt;

            public boolean hasGot() {
                return TextUtils.equals(gotyn, GOT_Y);
            }
        }

    }

    /* 사용중 아이템 리스트 조회. */
    public static class UseritemResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 7459128695577672348L;

        /**
         * These paging fields share their names with the rowcnt and rowno parameters that
         * ComposeGachaThread.useritem sends.
         */
        public String order;
        public int    rowcnt;
        public long   rowno;

        public List<Item> items;
        
        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 1384483298031464238L;

            /**
             * Declared on this Item rather than on the outer class, so code must reference them as
             * UseritemResultData.Item.GOT_Y.
             */
            public static final String GOT_Y = "Y";
            public static final String GOT_N = "N";
            
            public int    itemno;
            public String itemkind;
            public String itemtype;
            public String itemname;
            public int    usecnt;
            public int    pngchksum;
            public int    price;
            public String gotyn;
            
            public int selectednum;
            
            public boolean hasGot() {
                return TextUtils.equals(gotyn, GOT_Y);
            }
        }

    }
    
    /**
     * Result of the compose call; ComposeGachaThread parses it directly from the response's
     * resultData string with JsonUtil instead of passing the class to postRpcData.
     */
    public static class ComposeitemResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -4071913400223983457L;

        public Item data;
        public boolean complete;
        /**
         * Unlike the other nested Item classes, this one does not extend ColonyBindResultModel and
         * is reached only through the data field.
         */
        public static class Item {
            public int    itemno;
            public String itemkind;
            public String itemtype;
            public String itemname;
            public int    pngchksum;
            public int    ticketcnt;
        }

    }

}
