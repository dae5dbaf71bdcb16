package kr.elbeza.minime.service.user;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 광고 시청 기록 결과: the sequence number of this showing.
 */
public class AdInfoM extends ColonyBindResultModel {
    private static final long serialVersionUID = -5830561702275440118L;

    public int showSeq;
}
