/*
 * Runs one personal-board RPC per instance, chosen in run by comparing moduleName with the mybbs
 * path constants. Each handler copies its keys from the inherited parameter into a fresh map
 * beside moduleName and posts it with getUrl(). Every handler except the existence check sends
 * omid along with its other keys. List and detail reads pass a MyBbsM model class; add, delete and
 * the existence check pass Object.class instead.
 */
package kr.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class MyBbsThread extends PocketColonyThread {

    /**
     * These strings are the dispatch keys in run and also the moduleName value sent to the server.
     */
    public static final String MODULE_MYBBS_THREAD_LIST = "/rpc/social/mybbs/thread/list"; // 게시글 목록 조회
    public static final String MODULE_MYBBS_THREAD_ADD = "/rpc/social/mybbs/thread/add"; // 게시글 등록
    public static final String MODULE_MYBBS_THREAD_DELETE = "/rpc/social/mybbs/thread/delete"; // 게시글 삭제
    public static final String MODULE_MYBBS_THREAD_DETAIL = "/rpc/social/mybbs/thread/detail"; // 게시글 상세 조회

    public static final String MODULE_MYBBS_COMMENT_LIST = "/rpc/social/mybbs/comment/list"; // 댓글 목록
    public static final String MODULE_MYBBS_COMMENT_ADD = "/rpc/social/mybbs/comment/add"; // 댓글 등록
    public static final String MODULE_MYBBS_COMMENT_DELETE = "/rpc/social/mybbs/comment/delete"; // 댓글 삭제

    public static final String MODULE_MYBBS_THREAD_EXIST = "/rpc/social/mybbs/thread/exist"; // 게시글 존재여부 체크


    /**
     * Only the path is set here; parameter must hold the keys the chosen handler reads before run
     * executes.
     */
    public MyBbsThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // A null or unknown moduleName falls through every branch, and no request is sent.
        if (MODULE_MYBBS_THREAD_LIST.equals(moduleName)) {
            myBbsThreadList();
        }
        else if (MODULE_MYBBS_THREAD_ADD.equals(moduleName)) {
            myBbsThreadAdd();
        }
        else if (MODULE_MYBBS_THREAD_DELETE.equals(moduleName)) {
            myBbsThreadDelete();
        }
        else if (MODULE_MYBBS_THREAD_DETAIL.equals(moduleName)) {
            myBbsThreadDetail();
        }
        else if (MODULE_MYBBS_COMMENT_LIST.equals(moduleName)) {
            myBbsCommentList();
        }
        else if (MODULE_MYBBS_COMMENT_ADD.equals(moduleName)) {
            myBbsCommentAdd();
        }
        else if (MODULE_MYBBS_COMMENT_DELETE.equals(moduleName)) {
            myBbsCommentDelete();
        }
        else if (MODULE_MYBBS_THREAD_EXIST.equals(moduleName)) {
            myBbsThreadExist();
        }
    }

    @SuppressWarnings("unchecked")
    private void myBbsThreadList() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        // Paging keys are forwarded as given. MyBbsM.ThreadList, the reply model, extends
        // MyBbsM.Paging, whose fields include rowno, rowcnt, order and omid. It adds writable,
        // which starts as true in a new instance.
        param.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), param, MyBbsM.ThreadList.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsThreadAdd() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        param.put("text", parameter.get("text"));

        // Object.class is passed instead of a board model, so no MyBbsM type is named for this
        // reply; the delete and comment write handlers do the same.
        super.postRpcData(super.getUrl(), param, Object.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsThreadDelete() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        param.put("tno", parameter.get("tno"));

        super.postRpcData(super.getUrl(), param, Object.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsThreadDetail() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        param.put("tno", parameter.get("tno"));

        // Detail reads the thread, its comments and onickname into one MyBbsM.ThreadDetail.
        super.postRpcData(super.getUrl(), param, MyBbsM.ThreadDetail.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsCommentList() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        param.put("tno", parameter.get("tno"));
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        param.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), param, MyBbsM.Comments.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsCommentAdd() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        param.put("tno", parameter.get("tno"));
        param.put("text", parameter.get("text"));

        super.postRpcData(super.getUrl(), param, Object.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsCommentDelete() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("omid", parameter.get("omid"));
        // A comment is named by cno with its tno, alongside omid.
        param.put("cno", parameter.get("cno"));
        param.put("tno", parameter.get("tno"));

        super.postRpcData(super.getUrl(), param, Object.class);
    }

    @SuppressWarnings("unchecked")
    private void myBbsThreadExist() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        // Unlike every other handler here, this one sends no omid, only tno.
        param.put("tno", parameter.get("tno"));

        super.postRpcData(super.getUrl(), param, Object.class);
    }
}
