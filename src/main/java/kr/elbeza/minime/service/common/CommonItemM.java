package kr.elbeza.minime.service.common;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 상점, 가챠, 선물 목록이 함께 쓰는 아이템 정보.
 */
public class CommonItemM extends ColonyBindResultModel {
    private static final long serialVersionUID = 4013768251820391467L;

    public int itemno;
    public String itemtype;
    public String itemname;
    public int price;
    public int count;
    // 사용한 수
    public int cntf;
    // 구매 구분 (F: 음식, R: 재료, FP ...)
    public String btype;
    public int stomachpoint;
    public String newyn;
    public String presentyn;
    public boolean isGumball;
    public long itemseq;
    public int pngchksum;
    // 목록에서 선택되어 있는지 (화면 상태)
    public boolean ui_checked;

    /**
     * "itemno_itemtype", e.g. 1203 and "A" give "1203_A".
     */
    public String buildFileName() {
        return itemno + "_" + itemtype;
    }

    /**
     * "itemno_itemtype-a-b", the download key of the item's image.
     */
    public String buildKeyWithPng(String a, String b) {
        return itemno + "_" + itemtype + "-" + a + "-" + b;
    }

    public boolean isNew() {
        return "Y".equals(newyn);
    }

    public boolean isPresent() {
        return "Y".equals(presentyn);
    }

    /**
     * 구매 / 선물 목록.
     */
    public static class CommonItemList extends ArrayList<CommonItemM> {
        private static final long serialVersionUID = -1893542230712380217L;
    }
}
