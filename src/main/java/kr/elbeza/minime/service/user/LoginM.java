package kr.elbeza.minime.service.user;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 로그인 결과 (mid) / 비밀번호 재발행 결과 (displaymsg).
 */
public class LoginM extends ColonyBindResultModel {
    private static final long serialVersionUID = 7318230487510927251L;

    public int mid;
    // 화면에 보여줄 안내 메시지
    public String displaymsg;
}
