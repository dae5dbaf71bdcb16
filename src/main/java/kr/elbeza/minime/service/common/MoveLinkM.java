package kr.elbeza.minime.service.common;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 내부 링크 이동 한 단계: where to move (moveType, moveSubType) and its number (a mid, a tab ...).
 */
public class MoveLinkM extends ColonyBindResultModel {
    private static final long serialVersionUID = 2776910375493010925L;

    public String moveType;
    public String moveSubType;
    public int p;
}
