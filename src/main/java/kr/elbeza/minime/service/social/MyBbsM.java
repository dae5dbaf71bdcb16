package kr.elbeza.minime.service.social;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 마이 게시판(mybbs) 공용 model
 */
public class MyBbsM extends ColonyBindResultModel {
    private static final long serialVersionUID = 7207613182077361302L;

    /**
     * Paging
     */
    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 1841714378924451898L;

        public long rowno; // 시작번호
        public int rowcnt; // 요청 row 수
        public String order; // 정렬(asc or desc -> 오름차순 or 내림차순)
        public int omid;
    }

    /**
     * 리스트 관련 Common
     */
    public static class ListCommon extends ColonyBindResultModel {
        private static final long serialVersionUID = 4403568286675626239L;

        public int mid; // 작성자 아이디
        public boolean ui_loader; // 게시글 작성자의 로더 여부
        public boolean friend; // 친구여부

        public String nickname; // 별명
        public int starsignid; // 별자리
        public int tno; // 게시글 번호
        public long ct; // 등록일시

        public StyleGradeFrameInfo styleGradeFrameInfo;
    }

    /**
     * 게시글 리스트 model definition
     */
    public static class ThreadList extends Paging {
        private static final long serialVersionUID = -2162442491903664755L;

        public boolean writable = true;
        public List<Thread> threadList; // 게시글 리스트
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

    /**
     * 공용 - 게시글 model definition
     */
    public static class Thread extends ListCommon {
        private static final long serialVersionUID = 5715458423354400347L;
        public String btx; // 본문 텍스트(html tag 포함)
        public int commentCnt;
        public String invitationcode;

        public int omid;
    }

    /**
     * 공용 - 댓글 model definition
     */
    public static class Comment extends ListCommon {
        private static final long serialVersionUID = 8284879535301708482L;

        public int cno; // 댓글 번호
        public String ctx; // 댓글 내용
        public String invitationcode;
    }

    /**
     * 공용 - 댓글 리스트 model definition
     */
    public static class Comments extends Paging {
        private static final long serialVersionUID = -7685238026073490756L;

        public List<Comment> commentList; // 댓글 리스트
    }

    /**
     * 게시글 model definition
     */
    public static class ThreadDetail extends Paging {
        private static final long serialVersionUID = 5066159033605007065L;

        public Thread thread; // 게시글 정보
        public List<Comment> commentList; // 댓글 리스트
        public String onickname; // 별명
    }

    public static class threadExist {

    }
}
