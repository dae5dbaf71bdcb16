package kr.elbeza.minime.service.social;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 게시판(social) 공용 model
 */
public class BbsM extends ColonyBindResultModel {
    private static final long serialVersionUID = -2793734701479924874L;


    /**
     * Paging
     */
    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 5148245934164493666L;

        public long rowno; // 시작번호
        public int rowcnt; // 요청 row 수
        public String order; // 정렬(asc or desc -> 오름차순 or 내림차순)
    }

    /**
     * 리스트 관련 Common
     */
    public static class ListCommon extends ColonyBindResultModel {
        private static final long serialVersionUID = 5427273595268059109L;

        public int mid; // 작성자 아이디
        public boolean ui_loader; // 게시글 작성자의 로더 여부
        public boolean friend; // 친구여부

        public String nickname; // 별명
        public int caid;
        public int starsignid; // 별자리
        public int tno; // 게시글 번호
        public long ct; // 등록일시
        public String invitationcode; // 친추코드

        public StyleGradeFrameInfo styleGradeFrameInfo;
    }

    /**
     * 카테고리 리스트 model definition
     */
    public static class CategoryList extends ColonyBindResultModel {
        private static final long serialVersionUID = 6190794987243319320L;

        public int catid; // 카테고리 아이디
        public int appid; // 앱 아이디
        public int parent_catid; // 상위 카테고리 아이디
        public String cat_name; // 카테고리 이름
        public int sort_no; // 정렬 순서
        public int bbs_cnt; // 게시글 개수
        public boolean is_fav; // 관심게시판 등록 여부
        public int child_catcnt; // 하위 카테고리 개수
    }

    /**
     * 내가 등록한 관심 카테고리 리스트 model definition
     */
    public static class FavoriteList extends ColonyBindResultModel {
        private static final long serialVersionUID = 9078206796388807746L;

        public long fav_seq; // 즐겨찾기 번호
        public int catid; // 카테고리 아이디
        public String cat_name; // 카테고리 이름
        public int mid; // 유저 아이디
        public long update_time; // 즐겨찾기에 등록한 일시
    }

    /**
     * 게시판 리스트 model definition
     */
    public static class BbsPublicList extends ColonyBindResultModel {
        private static final long serialVersionUID = -5106563827457889452L;

        public List<CategoryList> categoryList; // 카테고리 리스트
        public List<FavoriteList> favoriteList; // 내가 등록한 관심 카테고리 리스트
    }






    /**
     * 공용 - 게시글 model definition
     */
    public static class Thread extends ListCommon {
        private static final long serialVersionUID = 2610056231467302906L;

        public String btx; // 본문 텍스트(html tag 포함)
        public String invitationcode; // 친추 코드

        public StyleGradeFrameInfo styleGradeFrameInfo;
        public int commentCnt;
    }

    /**
     * 공용 - 댓글 model definition
     */
    public static class Comment extends ListCommon {
        private static final long serialVersionUID = 3376634730421346037L;

        public int cno; // 댓글 번호
        public String ctx; // 댓글 내용
    }

    /**
     * 카테고리 게시글 리스트 model definition
     */
    public static class ThreadList extends Paging {
        private static final long serialVersionUID = 7284568284048202771L;

        public List<Thread> threadList; // 게시글 리스트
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
     * Besides its reason list, Reason also inherits id, name, message and isCheck from reasonItem.
     * It is the type bound by reportList.
     */
    public static class Reason extends reasonItem {

        public ArrayList<reasonItem> reason;

    }

    /**
     * One report reason. A new instance starts with message empty and isCheck false.
     */
    public static class reasonItem extends ColonyBindResultModel {

        public int id;
        public String name;
        public String message = "";
        public boolean isCheck = false;

    }

    /**
     * 공용 - 댓글 리스트 model definition
     */
    public static class Comments extends Paging {
        private static final long serialVersionUID = 804783564595883184L;

        public List<Comment> commentList; // 댓글 리스트
    }

    /**
     * 카테고리 게시글 model definition
     */
    public static class ThreadDetail extends Paging {
        private static final long serialVersionUID = -8511306731587690565L;

        public Thread thread; // 게시글 정보
        public List<Comment> commentList; // 댓글 리스트
        public String catName; // 카테고리 명
        public StyleGradeFrameInfo styleGradeFrameInfo;
    }
}
