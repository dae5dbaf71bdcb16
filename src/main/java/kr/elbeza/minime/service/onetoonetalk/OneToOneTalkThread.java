/*
 * Runs one one-to-one talk RPC per thread. Each static method creates a thread for one endpoint
 * through the private constructor, stores its arguments with addParam and starts it. run() then
 * calls the base run(), switches on moduleName, and lets the matching exec method copy those
 * parameters into getCommandMap() and post them with the OneToOneTalkM result class. Because the
 * constructor is private, moduleName is always one of the five constants and every thread matches
 * a case.
 */
package kr.elbeza.minime.service.onetoonetalk;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class OneToOneTalkThread extends PocketColonyThread {

    private final static String TAG = OneToOneTalkThread.class.getSimpleName();

    /**
     * These strings are also the case labels in run(), so they must stay distinct compile-time
     * constants.
     */
    private static final String MODULE_TALK_LIST = "/rpc/onetoonetalk/talklist";
    private static final String MODULE_MESSAGE_LIST = "/rpc/onetoonetalk/messagelist";
    private static final String MODULE_SEND_MESSAGE = "/rpc/onetoonetalk/sendmessage";
    private static final String MODULE_DEL_TALK = "/rpc/onetoonetalk/deltalk";
    private static final String MODULE_DEL_MESSAGE = "/rpc/onetoonetalk/delmessage";

    // 1:1톡 리스트
    public static void talkList(long ut, PocketColonyCompleteListener completeListener) {

        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_TALK_LIST, completeListener);
        thread.addParam("ut", ut);
        thread.start();
    }

    // 1:1톡 상세(메시지리스트)
    public static void messageList(long rowno, int rowcnt, String order, boolean islst, long mid, PocketColonyCompleteListener completeListener) {

        // Arguments differ from MiniMailThread.messageDetail in order and add islst; order is
        // expected to be MessageListResultData.ORDER_ASC or ORDER_DESC.
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_MESSAGE_LIST, completeListener);
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("order", order);
        thread.addParam("islst", islst);
        thread.addParam("mid", mid);
        thread.start();
    }

    // 1:1톡 삭제
    public static void deleteTalk(long msgno, PocketColonyCompleteListener completeListener) {

        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_DEL_TALK, completeListener);
        thread.addParam("msgno", msgno);
        thread.start();
    }

    // 1:1톡 메시지 삭제
    public static void deleteMessage(long mno, PocketColonyCompleteListener completeListener) {

        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_DEL_MESSAGE, completeListener);
        thread.addParam("mno", mno);
        thread.start();
    }

    // 1:1톡 메시지 보내기
    public static void sendMessage(int mid, String content, PocketColonyCompleteListener completeListener) {

        // mid is taken as an int here, while the talk models hold member numbers as long.
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_SEND_MESSAGE, completeListener);
        thread.addParam("mid", mid);
        thread.addParam("content", content);
        thread.start();
    }

    /**
     * Stores the listener straight into completeListener instead of calling setCompleteListener as
     * MiniMailThread does.
     */
    private OneToOneTalkThread(String moduleName, PocketColonyCompleteListener completeListener) {
        super();
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    @Override
    public void run() {
        // The base run() completes before any request is built, so the post always follows
        // whatever it does.
        super.run();

        // There is no default case: an unmatched name would post nothing, but the private
        // constructor only ever receives the five constants.
        switch (moduleName) {
            case MODULE_TALK_LIST: {
                execTalkList();
                break;
            }

            case MODULE_MESSAGE_LIST: {
                execMessageList();
                break;
            }

            case MODULE_DEL_TALK: {
                execDeleteTalk();
                break;
            }

            case MODULE_DEL_MESSAGE: {
                execDeleteMessage();
                break;
            }

            case MODULE_SEND_MESSAGE: {
                execSendMessage();
                break;
            }
        }
    }

    /**
     * Each exec method copies exactly the keys its launcher stored, so a key added to a launcher
     * must also be copied here to be sent.
     */
    private void execTalkList() {
        Map command = getCommandMap();
        command.put("ut", parameter.get("ut"));
        postRpcData(getUrl(), command, OneToOneTalkM.TalkListResultData.class);
    }

    private void execMessageList() {
        Map command = getCommandMap();
        command.put("rowno", parameter.get("rowno"));
        command.put("rowcnt", parameter.get("rowcnt"));
        command.put("order", parameter.get("order"));
        command.put("islst", parameter.get("islst"));
        command.put("mid", parameter.get("mid"));
        postRpcData(getUrl(), command, OneToOneTalkM.MessageListResultData.class);
    }

    /**
     * Talk deletion keys on msgno, the number carried by a talk list row, while message deletion
     * below keys on mno.
     */
    private void execDeleteTalk() {
        Map command = getCommandMap();
        command.put("msgno", parameter.get("msgno"));
        postRpcData(getUrl(), command, OneToOneTalkM.DeleteTalkResultData.class);
    }

    private void execDeleteMessage() {
        Map command = getCommandMap();
        command.put("mno", parameter.get("mno"));
        postRpcData(getUrl(), command, OneToOneTalkM.DeleteMessageResultData.class);
    }

    private void execSendMessage() {
        Map command = getCommandMap();
        command.put("mid", parameter.get("mid"));
        command.put("content", parameter.get("content"));
        postRpcData(getUrl(), command, OneToOneTalkM.SendMessageResultData.class);
    }
}
