package kr.elbeza.minime.service.common;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 상점 보유 확인 결과: how many of each item in the list the player already has.
 */
public class ChkHavingResultData extends ColonyBindResultModel {
    private static final long serialVersionUID = -5313478251629072853L;

    public List<Item> itemlist;

    public static class Item extends ColonyBindResultModel {
        private static final long serialVersionUID = 1582016306720488163L;

        public int itemno;
        public String itemtype;
        // 보유 수
        public int cnt;

        /**
         * "itemno_itemtype", as CommonItemM builds it.
         */
        public String buildFileName() {
            return itemno + "_" + itemtype;
        }
    }
}
