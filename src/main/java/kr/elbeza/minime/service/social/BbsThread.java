/*
 * Runs one bulletin-board RPC per instance: the constructor fixes moduleName, and run compares it
 * with the path constants and calls the matching private handler. Each handler builds a fresh
 * request map with moduleName plus the keys that call needs, copies them by name from the
 * inherited parameter, and passes the map with getUrl() to postRpcData. Reads (board list, thread
 * list, detail, comments, report reasons) pass a BbsM model class as the third argument. Writes,
 * deletes, the existence check and the report use the two-argument form. The parameter values must
 * be in place before run executes, because the handlers read them only then.
 */
package kr.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class BbsThread extends PocketColonyThread {

    /**
     * Each path constant does two jobs: it is the dispatch key compared in run and the moduleName
     * value sent in the request, so changing one string changes both.
     */
    public static final String MODULE_BBS_LIST = "/rpc/social/bbs/list"; // 게시판 리스트 (관심 리스트, 즐겨찾기)
    public static final String MODULE_BBS_FAVORITE_ADD = "/rpc/social/bbs/favorite/add"; // 즐겨찾기 등록
    public static final String MODULE_BBS_FAVORITE_DELETE = "/rpc/social/bbs/favorite/delete"; // 즐겨찾기 삭제

    public static final String MODULE_BBS_THREAD_LIST = "/rpc/social/bbs/thread/list"; // 게시글 리스트
    public static final String MODULE_BBS_THREAD_ADD = "/rpc/social/bbs/thread/add"; // 게시글 등록
    public static final String MODULE_BBS_THREAD_DELETE = "/rpc/social/bbs/thread/delete"; // 게시글 삭제
    public static final String MODULE_BBS_THREAD_DETAIL = "/rpc/social/bbs/thread/detail"; // 게시글 상세 조회

    public static final String MODULE_BBS_COMMENT_LIST = "/rpc/social/bbs/comment/list"; // 댓글 리스트
    public static final String MODULE_BBS_COMMENT_ADD = "/rpc/social/bbs/comment/add"; // 댓글 등록
    public static final String MODULE_BBS_COMMENT_DELETE = "/rpc/social/bbs/comment/delete"; // 댓글 삭제

    public static final String MODULE_BBS_REPORT = "/rpc/social/notify"; // 신고하기
    public static final String MODULE_BBS_REPORT_LIST = "/rpc/social/notify/reason"; // 신고 사유 조회
    public static final String MODULE_BBS_THREAD_EXIST = "/rpc/social/bbs/thread/exist"; // 게시글 존재 여부

    /**
     * Only the path is stored here; the request keys must be set on the inherited parameter before
     * the thread runs.
     */
    public BbsThread(
        String moduleName
    ) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // equals is called on the constant, so a null moduleName matches no branch instead of
        // throwing. Any path not listed makes run return without sending a request. The constants
        // are all distinct, so the branch order does not change which handler runs.
        if (MODULE_BBS_LIST.equals(moduleName)) {
            bbsList();
        }
        else if (MODULE_BBS_FAVORITE_ADD.equals(moduleName)) {
            favoriteAdd();
        }
        else if (MODULE_BBS_FAVORITE_DELETE.equals(moduleName)) {
            favoriteDelete();
        }
        else if (MODULE_BBS_THREAD_LIST.equals(moduleName)) {
            threadList();
        }
        else if (MODULE_BBS_THREAD_ADD.equals(moduleName)) {
            threadAdd();
        }
        else if (MODULE_BBS_THREAD_DELETE.equals(moduleName)) {
            threadDel();
        }
        else if (MODULE_BBS_THREAD_DETAIL.equals(moduleName)) {
            threadDetail();
        }
        else if (MODULE_BBS_COMMENT_LIST.equals(moduleName)) {
            commentList();
        }
        else if (MODULE_BBS_COMMENT_ADD.equals(moduleName)) {
            commentAdd();
        }
        else if (MODULE_BBS_COMMENT_DELETE.equals(moduleName)) {
            commentDel();
        }
        else if (MODULE_BBS_THREAD_EXIST.equals(moduleName)) {
            threadExist();
        }
        else if (MODULE_BBS_REPORT.equals(moduleName)) {
            threadReport();
        }
        else if (MODULE_BBS_REPORT_LIST.equals(moduleName)) {
            reportList();
        }
    }

    @SuppressWarnings("unchecked")
    private void bbsList() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);

        // No board key is sent: the request carries only moduleName, and the reply is read as
        // BbsM.BbsPublicList, which holds both the category list and the favorite list.
        super.postRpcData(super.getUrl(), param, BbsM.BbsPublicList.class);
    }

    @SuppressWarnings("unchecked")
    private void favoriteAdd() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        // Add and delete send the same single catid key; only the path in moduleName tells the two
        // actions apart.
        param.put("catid", parameter.get("catid"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void favoriteDelete() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void threadList() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        // rowcnt, rowno and order are forwarded as given, with no range check here; they match the
        // Paging fields of BbsM.ThreadList, the model class passed for the reply.
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        param.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), param, BbsM.ThreadList.class);
    }

    @SuppressWarnings("unchecked")
    private void threadAdd() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        param.put("text", parameter.get("text"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void threadDel() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        // A thread is addressed by the pair catid and tno here, and also in detail, the comment
        // calls and the existence check.
        param.put("tno", parameter.get("tno"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void threadDetail() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        param.put("tno", parameter.get("tno"));

        // Detail reads the thread and its comment list into one BbsM.ThreadDetail, which also
        // extends Paging.
        super.postRpcData(super.getUrl(), param, BbsM.ThreadDetail.class);
    }

    @SuppressWarnings("unchecked")
    private void commentList() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        param.put("tno", parameter.get("tno"));
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        param.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), param, BbsM.Comments.class);
    }

    @SuppressWarnings("unchecked")
    private void commentAdd() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        param.put("tno", parameter.get("tno"));
        param.put("text", parameter.get("text"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void commentDel() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        // A comment is named by cno together with its tno and catid.
        param.put("cno", parameter.get("cno"));
        param.put("tno", parameter.get("tno"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void threadExist() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("catid", parameter.get("catid"));
        param.put("tno", parameter.get("tno"));

        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void threadReport() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        // The report request carries no catid; it names the item through tno and cno, along with
        // notifyReason and etcComment, and it also forwards order.
        param.put("notifyReason", parameter.get("notifyReason"));
        param.put("etcComment", parameter.get("etcComment"));
        param.put("tno", parameter.get("tno"));
        param.put("cno", parameter.get("cno"));
        param.put("order", parameter.get("order"));
        super.postRpcData(super.getUrl(), param);
    }

    @SuppressWarnings("unchecked")
    private void reportList() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);

        // Only moduleName is sent, and the reply is read as BbsM.Reason, a reasonItem that also
        // holds a list of reasonItem entries.
        super.postRpcData(super.getUrl(), param, BbsM.Reason.class);
    }
}
