/*
 * Performs one mini-mail RPC per thread: run() selects a request builder from moduleName, and that
 * builder copies values out of parameter into a command map and posts it with postRpcData, naming
 * a response class from MiniMailM. There are two entry styles. The public constructor is used with
 * the MODULE_MINIMAIL_* endpoints. The static launcher methods use the private constructor to set
 * fromLauncher and the completion listener, add parameters and start the thread. Both styles share
 * the sendmail endpoint, and fromLauncher decides which builder handles it, so each module name
 * leads to at most one post.
 */
package kr.elbeza.minime.service.minimail;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class MiniMailThread extends PocketColonyThread {

    /**
     * Endpoints handled by the if-chain in run(), reached through the public constructor.
     */
    public static final String MODULE_MINIMAIL_REV_LIST = "/rpc/minimail/recvmaillist";
    public static final String MODULE_MINIMAIL_SEND_LIST = "/rpc/minimail/sendmaillist";
    public static final String MODULE_MINIMAIL_REV_DETAIL = "/rpc/minimail/recvmaildetail";
    public static final String MODULE_MINIMAIL_SEND_DETAIL = "/rpc/minimail/sendmaildetail";
    public static final String MODULE_MINIMAIL_DEL_SEND_MAIL = "/rpc/minimail/delsendmail";
    public static final String MODULE_MINIMAIL_DEL_REV_MAIL = "/rpc/minimail/delrecvmail";
    public static final String MODULE_MINIMAIL_SEND = "/rpc/minimail/sendmail";

    /**
     * Leaves fromLauncher false and registers no listener here, so a sendmail module name is
     * handled by send() rather than execSendmail().
     */
    public MiniMailThread(String moduleName) {
        super();

        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // These branches compare against literal copies of the MODULE_MINIMAIL_* values, so
        // editing one of those constants alone does not change which branch runs.
        if ("/rpc/minimail/sendmaillist".equals(moduleName)) {
            sendList();
        } else if ("/rpc/minimail/recvmaillist".equals(moduleName)) {
            revList();
        } else if ("/rpc/minimail/sendmaildetail".equals(moduleName)) {
            sendDetail();
        } else if ("/rpc/minimail/recvmaildetail".equals(moduleName)) {
            revDetail();
        } else if ("/rpc/minimail/sendmail".equals(moduleName) && !fromLauncher) {
            send();
        } else if ("/rpc/minimail/delsendmail".equals(moduleName)) {
            delSendMail();
        } else if ("/rpc/minimail/delrecvmail".equals(moduleName)) {
            delRevMail();
        }

        // Runs after the if-chain for every thread; its labels never equal the if-chain strings
        // except sendmail, which fromLauncher gates the opposite way. A null moduleName throws
        // NullPointerException here, and an unknown name posts nothing.
        switch (moduleName) {
            case MODULE_MESSAGE_LIST: {
                execMessageList();
                break;
            }

            case MODULE_MESSAGE_DETAIL: {
                execMessageDetail();
                break;
            }

            case MODULE_DELETE_USER_MESSAGE: {
                execDeleteUserMessage();
                break;
            }

            case MODULE_DELET_MINIMAIL: {
                execDeleteMinimail();
                break;
            }

            case MODULE_SEND_MAIL: {
                if (fromLauncher) {
                    execSendmail();
                }
                break;
            }
        }
    }

    /**
     * sendList and revList build identical commands, differing only in the moduleName value they
     * carry.
     */
    private void sendList() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("rowcnt", parameter.get("rowcnt"));
        command.put("rowno", parameter.get("rowno"));
        command.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), command, MiniMailM.MailList.class);
    }

    private void revList() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("rowcnt", parameter.get("rowcnt"));
        command.put("rowno", parameter.get("rowno"));
        command.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), command, MiniMailM.MailList.class);
    }

    /**
     * Detail requests carry only the mail number mno, and the response is read as MailDetail.
     */
    private void sendDetail() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("mno", parameter.get("mno"));

        super.postRpcData(super.getUrl(), command, MiniMailM.MailDetail.class);
    }

    private void revDetail() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("mno", parameter.get("mno"));

        super.postRpcData(super.getUrl(), command, MiniMailM.MailDetail.class);
    }

    /**
     * Addresses the recipient with touserid and calls the postRpcData overload without a result
     * class, unlike execSendmail, which sends mid and expects SendMailResultData.
     */
    private void send() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("touserid", parameter.get("touserid"));
        command.put("content", parameter.get("content"));

        super.postRpcData(super.getUrl(), command);
    }

    /**
     * Both mail deletes name Mail as the response type.
     */
    private void delSendMail() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("mno", parameter.get("mno"));

        super.postRpcData(super.getUrl(), command, MiniMailM.Mail.class);
    }

    private void delRevMail() {

        Map<String, Object> command = new HashMap<String, Object>();

        command.put("moduleName", moduleName);
        command.put("mno", parameter.get("mno"));

        super.postRpcData(super.getUrl(), command, MiniMailM.Mail.class);
    }

    private static final String MODULE_MESSAGE_LIST = "/rpc/minimail/messageList";
    private static final String MODULE_MESSAGE_DETAIL = "/rpc/minimail/messageDetail";
    private static final String MODULE_DELETE_USER_MESSAGE = "/rpc/minimail/deleteUserMessage";
    private static final String MODULE_DELET_MINIMAIL = "/rpc/minimail/deleteMinimail";
    private static final String MODULE_SEND_MAIL = "/rpc/minimail/sendmail";

    /**
     * Set true only by the private constructor; it decides which branch in run() handles the
     * sendmail module.
     */
    private boolean fromLauncher;

    /**
     * Each static launcher builds a thread through the private constructor, stores its arguments
     * with addParam, and then starts it.
     */
    public static void messageList(long ut, PocketColonyListener listener) {

        MiniMailThread thread = new MiniMailThread(MODULE_MESSAGE_LIST, listener);
        thread.addParam("ut", ut);
        thread.start();
    }

    /**
     * Arguments are stored under the same keys that execMessageDetail later reads: rowno, order,
     * rowcnt and mid.
     */
    public static void messageDetail(long rowno, String order, int rowcnt, long mid, PocketColonyListener listener) {

        MiniMailThread thread = new MiniMailThread(MODULE_MESSAGE_DETAIL, listener);
        thread.addParam("rowno", rowno);
        thread.addParam("order", order);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("mid", mid);
        thread.start();
    }

    public static void deleteUserMessage(long msgno, PocketColonyListener listener) {

        MiniMailThread thread = new MiniMailThread(MODULE_DELETE_USER_MESSAGE, listener);
        thread.addParam("msgno", msgno);
        thread.start();
    }

    public static void deleteMinimail(long mno, PocketColonyListener listener) {

        MiniMailThread thread = new MiniMailThread(MODULE_DELET_MINIMAIL, listener);
        thread.addParam("mno", mno);
        thread.start();
    }

    /**
     * Sends through execSendmail, which uses mid as the recipient key rather than the touserid key
     * of send().
     */
    public static void sendMail(long mid, String content, PocketColonyListener listener) {

        MiniMailThread thread = new MiniMailThread(MODULE_SEND_MAIL, listener);
        thread.addParam("mid", mid);
        thread.addParam("content", content);
        thread.start();
    }

    /**
     * Setting fromLauncher to true routes the thread to the switch branches in run(); the listener
     * is registered before any launcher calls start().
     */
    private MiniMailThread(String moduleName, PocketColonyListener listener) {
        super();

        this.moduleName = moduleName;
        this.fromLauncher = true;
        setCompleteListener(listener);
    }

    /**
     * Launcher builders start from the base class's getCommandMap() instead of a fresh HashMap,
     * then add the call's own parameters.
     */
    private void execMessageList() {

        Map command = getCommandMap();
        command.put("ut", parameter.get("ut"));
        super.postRpcData(super.getUrl(), command, MiniMailM.MessageListResultData.class);
    }

    private void execMessageDetail() {

        Map command = getCommandMap();
        command.put("rowno", parameter.get("rowno"));
        command.put("order", parameter.get("order"));
        command.put("rowcnt", parameter.get("rowcnt"));
        command.put("mid", parameter.get("mid"));
        super.postRpcData(super.getUrl(), command, MiniMailM.MessageDetailResultData.class);
    }

    private void execDeleteUserMessage() {
        Map command = getCommandMap();
        command.put("msgno", parameter.get("msgno"));
        super.postRpcData(super.getUrl(), command, MiniMailM.DeleteUserMessage.class);
    }

    /**
     * Reuses the DeleteUserMessage result type, which declares only the del flag.
     */
    private void execDeleteMinimail() {
        Map command = getCommandMap();
        command.put("mno", parameter.get("mno"));
        super.postRpcData(super.getUrl(), command, MiniMailM.DeleteUserMessage.class);
    }

    private void execSendmail() {
        Map command = getCommandMap();
        command.put("mid", parameter.get("mid"));
        command.put("content", parameter.get("content"));
        super.postRpcData(super.getUrl(), command, MiniMailM.SendMailResultData.class);
    }
}
