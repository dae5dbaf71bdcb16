package kr.elbeza.minime.service.user;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 회원 가입 결과: the new member's id.
 */
public class RegistUserM extends ColonyBindResultModel {
    private static final long serialVersionUID = -2694350385187513446L;

    public int mid;
}
