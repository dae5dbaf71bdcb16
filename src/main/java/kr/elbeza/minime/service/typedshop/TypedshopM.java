package kr.elbeza.minime.service.typedshop;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 데일리 샵 정보.
 */
public class TypedshopM extends ColonyBindResultModel {
    private static final long serialVersionUID = 8209313620741136825L;

    /**
     * 데일리 샵 상품 / 구매 선물: its name, kind, image path, price and description, and the
     * purchase counts (so far, and the one the next gift comes at).
     */
    public static class TSItem extends ColonyBindResultModel {
        private static final long serialVersionUID = -4601836153274402175L;

        public String itemname;
        public String itemkind;
        public String path;
        public int price;
        public String description;
        public int currentcnt;
        public int nextcnt;
    }
}
