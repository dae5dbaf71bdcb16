package kr.elbeza.minime.service.user;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

/**
 * 회원 (가입, 로그인, 탈퇴 ...) 과 광고 시청 요청. Each request sends the parameters added to
 * the thread, and the listener gets the module's model.
 */
public class UserThread extends PocketColonyThread {

    private final static String MODULE_PREFIX = "/rpc/usr/";
    /** 로그인 (loginid, pw, idsrc) */
    public final static String MODULE_LOGIN = MODULE_PREFIX + "login";
    /** 비밀번호 재발행 (loginid) */
    public final static String MODULE_RESET_PASSWORD = MODULE_PREFIX + "resetpassword";
    /** 회원 가입 */
    public final static String MODULE_REGIST_USER = MODULE_PREFIX + "registuser";
    /** 기본 아바타 셋 목록 */
    public final static String MODULE_OFFER_LIST = MODULE_PREFIX + "offerlist";
    /** 닉네임 확인 */
    public final static String MODULE_VALID_NAME = MODULE_PREFIX + "validname";
    /** 초대 코드 확인 */
    public final static String MODULE_VALID_INVITATION = MODULE_PREFIX + "validinvitation";
    /** 회원 탈퇴 */
    public final static String MODULE_UNREGIST_USER = MODULE_PREFIX + "unregistuser";
    /** 튜토리얼 완료 */
    public final static String MODULE_TUTORIAL_FINISH = MODULE_PREFIX + "tutorial/finish";
    /** 광고 시청 기록 */
    public final static String MODULE_AD_SHOW = "/rpc/ad/show";

    public UserThread(String module) {
        moduleName = module;
    }

    @Override
    public void run() {
        if (MODULE_LOGIN.equals(moduleName) || MODULE_RESET_PASSWORD.equals(moduleName)) {
            request(getSecureUrl(), LoginM.class);
        } else if (MODULE_REGIST_USER.equals(moduleName)) {
            request(getSecureUrl(), RegistUserM.class);
        } else if (MODULE_OFFER_LIST.equals(moduleName)) {
            request(getUrl(), OfferListM.class);
        } else if (MODULE_AD_SHOW.equals(moduleName)) {
            request(getUrl(), AdInfoM.class);
        } else if (MODULE_VALID_NAME.equals(moduleName) || MODULE_VALID_INVITATION.equals(moduleName)
                || MODULE_UNREGIST_USER.equals(moduleName) || MODULE_TUTORIAL_FINISH.equals(moduleName)) {
            request(getUrl(), Object.class);
        }
    }

    private void request(String url, Class resultType) {
        Map<String, Object> params = getCommandMap();
        params.putAll(parameter);
        postRpcData(url, params, resultType);
    }
}
