package kr.elbeza.minime.service.common;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 아이템 목록 / VIP 포인트 이력: one page of items, with the row number the next page starts at
 * (-1 when there is none).
 */
public class ItemM extends ColonyBindResultModel {
    private static final long serialVersionUID = -3120473689156001862L;

    public List<Item> items;
    public int rowno;
    // 소멸 예정 포인트
    public int extinctPoint;
    public boolean extinctDisplay;
    public boolean isExtinctDisplay;

    public static class Item extends ColonyBindResultModel {
        private static final long serialVersionUID = 8817093026613770583L;

        public int count;
        public long createtime;
        public String hdesc;
        // 다음 페이지 로더 행 (화면 상태)
        public boolean ui_loader;
    }
}
