package kr.elbeza.minime.service.user;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 가입 시 고를 수 있는 기본 아바타 셋.
 */
public class OfferListM extends ColonyBindResultModel {
    private static final long serialVersionUID = 5021183870153964411L;

    public List<Item> useritemlist;

    public static class Item extends ColonyBindResultModel {
        private static final long serialVersionUID = -1147012645893318750L;

        // 아바타 셋 번호
        public int setno;
    }
}
