/*
 * Badge model whose public fields are read directly: each boolean marks whether a menu shows its
 * new-content badge, frReqCnt holds a count, and two lists carry version entries.
 */
package kr.elbeza.minime.service.common;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 메뉴 뱃지 (새 소식) 정보.
 */
public class BadgeM extends ColonyBindResultModel {
    private static final long serialVersionUID = -6251948034215330125L;

    public boolean fashionFlag;
    public boolean colonyFlag;
    public boolean plantFlag;
    public boolean dailyFlag;
    public boolean interiorFlag;
    public boolean gachaFlag;
    public boolean compFlag;
    public boolean luckyFlag;
    public boolean noticeFlag;
    public boolean faqFlag;
    public boolean gticketFlag;
    public boolean recvDonaFlag;
    public boolean minimailFlag;
    public boolean mybbsFlag;
    public boolean mynewsFlag;
    public boolean postboxFlag;
    public boolean questFlag;
    public boolean famFlag;
    public boolean famchatFlag;
    public boolean fbgacha;
    public boolean pingNoti;
    // 받은 친구 요청 수
    public int frReqCnt;
    // 상점별 버전 (version_id, version, useyn)
    public List<VersionList> shopinfo;
    /**
     * versionList uses the same VersionList shape as shopinfo, so the three fields named above
     * apply to it too.
     */
    public List<VersionList> versionList;

    public static class VersionList extends ColonyBindResultModel {
        private static final long serialVersionUID = 6412235990862219042L;

        public String version_id;
        public int version;
        /**
         * useyn stays a String, unlike the boolean flags of the outer class.
         */
        public String useyn;
    }
}
