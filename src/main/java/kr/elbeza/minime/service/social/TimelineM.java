package kr.elbeza.minime.service.social;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 최근소식(timeline) 공용 model
 */
public class TimelineM extends ColonyBindResultModel {
    private static final long serialVersionUID = -8363790436380151242L;

    /**
     * Paging
     */
    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 8761431731622243820L;

        public long rowno; // 시작번호
        public int rowcnt; // 요청 row 수
        public String order; // 정렬(asc or desc -> 오름차순 or 내림차순)
    }

    /**
     * 최근소식 리스트 model definition
     */
    public static class TimelineList extends Paging {
        private static final long serialVersionUID = -2787883746877863046L;

        public List<Thread> timelineList; // 최근 소식 리스트
    }

    /**
     * 공용 - 게시글 model definition
     */
    public static class Thread extends ColonyBindResultModel {
        private static final long serialVersionUID = -1431459750286275881L;

        public int mid; // 작성자 아이디
        public boolean ui_loader; // 게시글 작성자의 로더 여부
        public boolean friend; // 친구여부

        public String nickname; // 별명
        public int starsignid; // 별자리
        public int tno; // 게시글 번호
        public long ct; // 등록일시
        public String messageText; // 피드 메시지 텍스트
        public String type; // 게시글 타입
        public String title; // 제목
        public List<Integer> keyList; // 키
        public int messageId; // 메시지 아이디
        public StyleGradeFrameInfo styleGradeFrameInfo;
    }

    /**
     * 프레임 정보
     */
    public static class StyleGradeFrameInfo extends ColonyBindResultModel {
        public int frameNo;
        public boolean useFrame;
        public String frameImageName;
    }
}
