/*
 * Holds the response shapes that GachaThread's calls are bound into, as public-field holders
 * nested by call: the gacha and series list, purchase results, collection lists and contents, the
 * ticket count, ticket lists and history, and the ticket shop. GachaThread passes one of these
 * classes to its RPC helpers, and for a plain purchase parses the resultData JSON into
 * BuyResultData itself. The only logic is small: file-name and image keys built from item numbers
 * and types, and predicates over kind codes, a discount flag, an end time and a group number.
 */
package kr.elbeza.minime.service.gacha;

import android.text.TextUtils;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.common.CommonItemM;

/**
 * Declares no instance fields of its own and serves only to group the nested result types below.
 */
public class GachaM extends ColonyBindResultModel {
    private static final String TAG = "GachaM";

    private static final long serialVersionUID = -8120427203424393087L;

    /**
     * Reply to GachaThread.list, which sends categoryid, rowcnt and rowno; it carries paging
     * values next to two lists, series and gachas.
     */
    public static class ListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 8562129594897989226L;

        public int categoryid;

        public long rowno;

        public int rowcnt;

        public String order;

        public int totcnt;

        /**
         * Series.Item and Gacha.Item both carry a seriesid field, which is what a caller can use
         * to match gachas with their series.
         */
        public List<Series.Item> serieslist;

        public List<Gacha.Item> gachalist;

        /**
         * Declares no fields and only wraps the Item type used by serieslist.
         */
        public static class Series extends ColonyBindResultModel {
            private static final long serialVersionUID = -3899599604314968806L;

            public static class Item extends ColonyBindResultModel {
                private static final long serialVersionUID = -724399488475939387L;

                public int seriesid;

                public int buycnt;

                public String title;

                public String limitdiscount;

                public List<Integer> price;

                public List<Integer> cutrate;

                public static final String LIMITDISCOUNT_Y = "Y";

                public static final String LIMITDISCOUNT_N = "N";

                /**
                 * TextUtils.equals is null-safe, so a null or any value other than "Y" gives
                 * false; for example "N" gives false and "Y" gives true.
                 */
                public boolean isLimitDiscount() {
                    return TextUtils.equals(limitdiscount, LIMITDISCOUNT_Y);
                }
            }
        }

        public static class Gacha extends ColonyBindResultModel {
            private static final long serialVersionUID = -5402672603752382575L;

            /**
             * Extends CommonItemM rather than ColonyBindResultModel, so the rest of a gacha item's
             * fields come from that class.
             */
            public static class Item extends CommonItemM {
                private static final long serialVersionUID = 5126591889068690845L;

                public int seriesid;

                public String detail;

                public int ticketcnt;

                public int dday;

                public boolean compmark;

                public String limitalert;

                public int colorno;

            }
        }
    }

    /**
     * Because it extends BuyWithTicketResultData, it also has item, rewardItems, eventinfo,
     * compinfo and ticketcnt; both buy and buyWithTicket replies are bound into this one type, and
     * updateseries and err only add to it.
     */
    public static class BuyResultData extends BuyWithTicketResultData {

        private static final long serialVersionUID = -4465963889427151402L;

        public UpdateSeries updateseries;

        public Err err;

        /**
         * Carries the same pair of values, seriesid and buycnt, that Series.Item holds in the list
         * reply.
         */
        public static class UpdateSeries extends ColonyBindResultModel {

            private static final long serialVersionUID = 7175706181220394612L;

            public int buycnt;

            public int seriesid;

        }

        /**
         * Error details a purchase reply can carry next to the normal result fields.
         */
        public static class Err extends ColonyBindResultModel {
            private static final long serialVersionUID = -656559868302621124L;

            public String errdes;

            public int price;

            public String errdetail;

            public int errcode;
        }


    }

    public static class BuyWithTicketResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -7693288990345538631L;

        public Item item;


        public List<RewardItem> rewardItems;

        public EventInfo eventinfo;

        public CompInfoContainer compinfo;

        public int ticketcnt;/*현재 티켓 개수*/

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 336371214615546314L;

            public String itemkind;

            public String itemtype;

            public int itemno;

            public String itemname;

            public int pngchksum;

            /**
             * Joins the number and type with an underscore, for example itemno 305 and itemtype
             * "b" give "305_b"; ListForCollectionResultData.Item builds the same format.
             */
            public String buildFileName() {
                return itemno + "_" + itemtype;
            }
        }

        /**
         * Groups two completion states, one for the event and one for the gacha, each a CompInfo.
         */
        public static class CompInfoContainer extends ColonyBindResultModel {

            private static final long serialVersionUID = 336371214615546314L;

            public CompInfo eventcomp;

            public CompInfo gachacomp;

        }

        public static class CompInfo extends ColonyBindResultModel {

            private static final long serialVersionUID = 336371214615546314L;

            public boolean iscomp;

            /**
             * Item here resolves to BuyWithTicketResultData.Item, so completion items share the
             * itemno/itemtype file-name format.
             */
            public List<Item> items;
        }

        /**
         * Holds two optional event lists; either can be null when the reply leaves it out.
         */
        public static class EventInfo extends ColonyBindResultModel {

            public List<RouletteItems> rouletteitems;

            public List<AddtionItems> addtionitems;
        }

        public static class AddtionItems extends ColonyBindResultModel {
            public String itemkind;

            public int itemno;

            public String itemname;

            public int count;

            public String itemtype;

            public String additiontype;
        }

        public static class RouletteItems extends ColonyBindResultModel {
            public String itemkind;

            public int itemno;

            public String itemtype;

            public int count;

        }

        /**
         * Uses snake_case field names, unlike the other item types in this class.
         */
        public static class RewardItem extends ColonyBindResultModel {
            public int item_no;

            public int item_type_no;

            public String item_kind;

            public String item_type;

            public int item_amt;

            public int pngchksum;


            /**
             * Builds number, type, kind and image key joined by "_" and "-"; for example item_no
             * 12, item_type "a", item_kind "E" and imgKey "k" give "12_a-R-k".
             */
            public String buildKeyWithPng(String imgKey) {
                String itemKind = this.item_kind;
                // item_kind must not be null, since equals is called on it; the "E" kind is
                // written into the key as "R", the letters CollectionResultData.Item names event
                // and room.
                if (itemKind.equals("E")) {
                    itemKind = "R";
                }
                return item_no + "_" + this.item_type + "-" + itemKind + "-" + imgKey;
            }
        }
    }

    /**
     * Reply type shared by listForCollection and listForFBCollection, which send the same rowno
     * and rowcnt keys.
     */
    public static class ListForCollectionResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -6976253571456627269L;

        public long rowno;

        public int rowcnt;

        public List<Item> items;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 2808881497228923106L;

            public int itemno;

            public String itemname;

            public String itemtype;

            public boolean compmark;

            public String starttime;

            public String endtime;

            public int pngchksum;

            public int groupno;

            /**
             * Only these two group numbers are named; hasTermExpired tests just the second.
             */
            public static final int GROUP_NO_TERM_IS_LEFT = 1;

            public static final int GROUP_NO_TERM_IS_EXPIRED = 2;

            /**
             * An item with a null or empty endtime counts as unlimited, whatever its starttime or
             * groupno.
             */
            public boolean isUnLimited() {
                return TextUtils.isEmpty(endtime);
            }

            /**
             * True only for groupno 2; groupno 1 and any other value, 0 included, give false.
             */
            public boolean hasTermExpired() {
                return groupno == GROUP_NO_TERM_IS_EXPIRED;
            }

            /**
             * Same "itemno_itemtype" format as BuyWithTicketResultData.Item, so both item kinds
             * map to matching file names.
             */
            public String buildFileName() {
                return itemno + "_" + itemtype;
            }

        }
    }

    public static class CollectionResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 8980209919558697868L;

        public List<Item> items;

        /**
         * Reply item for the collection, fbCollection and collectionXmas calls; itemkind holds one
         * of the one- or two-letter codes below.
         */
        public static class Item extends CommonItemM {

            private static final long serialVersionUID = 2327118678970599159L;

            public int weight;

            public float odds;

            public int secret;

            public int owncount;

            public String itemkind;

            public static final String ITEM_KIND_USER_ITEM = "U";

            public static final String ITEM_KIND_GACHA = "G";

            public static final String ITEM_KIND_PLANET = "P";

            public static final String ITEM_KIND_ROOM = "R";

            public static final String ITEM_KIND_EVENT = "E";

            public static final String ITEM_KIND_DONUT = "D";/*도넛*/

            public static final String ITEM_KIND_DISH_FOOD = "F";/*완성된 요리*/

            public static final String ITEM_KIND_FOOD_INGREDIENT = "I";/*요리 재료 아이템*/

            /**
             * The only two-letter code; the predicates compare whole strings, so "FP" does not
             * match the "F" dish-food code.
             */
            public static final String ITEM_KIND_FACE_PART = "FP";

            public int collectcnt;

            /**
             * Each isItemKind predicate passes the constant first to the null-safe
             * TextUtils.equals, so a null itemkind gives false, not an exception.
             */
            public boolean isItemKindUserItem() {
                return TextUtils.equals(ITEM_KIND_USER_ITEM, this.itemkind);
            }

            public boolean isItemKindPlanet() {
                return TextUtils.equals(ITEM_KIND_PLANET, this.itemkind);
            }

            public boolean isItemKindRoom() {
                return TextUtils.equals(ITEM_KIND_ROOM, this.itemkind);
            }

            /**
             * For example itemkind "FP" gives false here and true from isItemKindFacePart.
             */
            public boolean isItemKindDishFood() {
                return TextUtils.equals(ITEM_KIND_DISH_FOOD, this.itemkind);
            }

            public boolean isItemKindFacePart() {
                return TextUtils.equals(ITEM_KIND_FACE_PART, this.itemkind);
            }

            public boolean isItemKindFoodIngredient() {
                return TextUtils.equals(ITEM_KIND_FOOD_INGREDIENT, this.itemkind);
            }

        }
    }

    /**
     * Reply to ticketCnt, which sends no parameters of its own.
     */
    public static class TicketCntResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 7862646196101928290L;

        public int cnt;
    }

    public static class TicketListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 3782719914329895440L;

        public long rowno;

        public int rowcnt;

        public String order;

        public int ticketCount;

        public List<Item> items;

        /**
         * One ticket row in the ticket list.
         */
        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -2274811712618472797L;

            public long ticketseq;

            public int ticketid;

            public String ticketname;

            public long expiretime;

            public boolean ui_loader;
        }
    }
    public static class TicketHistoryListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 3782719914329895440L;

        public long rowno;

        public int rowcnt;

        public String order;

        public int ticketCount;

        public List<Item> items;

        /**
         * One used-ticket row in the history list, which GachaThread always requests in descending
         * order.
         */
        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -2274811712618472797L;

            public int mid;

            public long createtime;

            public int ticketseq;

            public int gachano;

            public String gachaname;

            public int itemno;

            public String itemtype;

            public String itemname;

            public String itemkind;

            public int rowno;

            public boolean ui_loader;
        }
    }
    /**
     * Reply to ticketShopList, which is posted to the secure bill URL rather than the plain one.
     */
    public static class TicketShopListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -3346867464299312765L;

        public float rateWon;
        public int totalTicketCount;
        public int hasGachaTicket; // 보유 티켓
        public int ticketCount;
        public int plusCount;
        public String type;
        public int scheduleId;
        public List<TicketEventItem> ticketEventItem;
        /**
         * The field and its type share the name inAppList; Java keeps field and type names apart,
         * and vipStageInfo below works the same way.
         */
        public List<inAppList> inAppList;
        public vipStageInfo vipStageInfo;

        /**
         * One purchasable in-app product, with its price held in several forms.
         */
        public static class inAppList extends ColonyBindResultModel {
            public String itemtype;
            public String googleprice; // 구매가격($)
            public String productid;
            public String itemname;
            public int inAppType;
            public int ticketCount;
            public int itemno;
            public double price;
            public int pricewon;
            public int bonusCount;
        }

        public static class vipStageInfo extends ColonyBindResultModel {
            /* bill/inapp/list*/
            public int bef_stage_no;
            public int this_month_stage_no;
            public String this_month_stage_name;
            public boolean stage_up_yn;
            public boolean surveyPopup; // 설문 팝업 뛰울지 안뛰울지
            public boolean surveyDone;
            public boolean surveyDoing; // 진행중인 설문있는지
            public String surveyURL; // 진행중인 설문있으면 그 URL
            public int surveyNo ;
            public int max_stage_no;
            public int cur_min_charging;
            public int cur_max_charging;
            public int last_month_stage_no;
            public int this_month_charging;
            public int last_month_charging;
            public boolean release_yn;
            public String items;
            public String benefits;
        }

        /**
         * An event item entry in the shop list.
         */
        public static class TicketEventItem extends ColonyBindResultModel {
            private static final long serialVersionUID = 1052626230897127267L;
            public int itemno;

            public String itemtype;

            public int tickettype;

            public String productid;

            public int price;

            public String disp;
        }
    }
}
