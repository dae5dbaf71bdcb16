/*
 * Sends family chat and family group RPCs. Each public static method builds a new instance through
 * the private constructor, giving it a module path and a completion listener, stores its arguments
 * with addParam, and calls start. run then calls super.run and switches on the module path to one
 * exec method. That method copies the same keys from parameter into the map from getCommandMap and
 * posts it to getUrl, with a reply class from FamGroupChatM or the resultM package.
 */
package kr.elbeza.minime.service.fam;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.fam.resultM.MessageGroupEnterResultM;
import kr.elbeza.minime.service.fam.resultM.NotificationResultM;

public class FamGroupChatThread extends PocketColonyThread
{
    /*
     * function list 의 모든 모듈명은 상수를 사용한다.
     */
	private static final String TAG = FamGroupChatThread.class.getSimpleName();

	//chat
    private static final String MODULE_MESSAGE_LIST = "/rpc/fam/chat/getmessage";
    private static final String MODULE_SEND_MESSAGE = "/rpc/fam/chat/sendmessage";
    private static final String MODULE_MESSAGE_GROUP_ENTER = "/rpc/fam/chat/enterchat";
    private static final String MODULE_SET_NOTIFICATION = "/rpc/fam/chat/setnotimessage";
    private static final String MODULE_UNSET_NOTIFICATION = "/rpc/fam/chat/unsetnotimessage";
    private static final String MODULE_FAM_MARKING_REQIMG = "/rpc/fam/setting/markimg/reqimg";
    private static final String MODULE_FAM_MARKING_CREATE = "/rpc/fam/fam/create";
    private static final String MODULE_FAM_INFO = "/rpc/fam/fam/info";
    private static final String MODULE_FAM_CHNAGE_INFO = "/rpc/fam/setting/changeinfo";
    private static final String MODULE_FAM_CHAT_DELETE = "/rpc/fam/chat/delmessage";

    /**
     * 메세지 삭제
     */
    public static void messageDelete(long msgid, PocketColonyCompleteListener completeListener)
    {
        // Each call creates a new object that carries its own module path, listener and
        // parameters.
        FamGroupChatThread item = new FamGroupChatThread(MODULE_FAM_CHAT_DELETE, completeListener);
        // The key name must match what execMODULE_FAM_CHAT_DELETE reads back from parameter.
        item.addParam("msgid", msgid);
        item.start();
    }

    // on메세지리스트 호출
    // 메시지 demension 패밀리 메시지를 불러옵니다.
    public static void messageList(int msgCount, String scroll, long msgid, PocketColonyCompleteListener completeListener)
    {
        FamGroupChatThread item = new FamGroupChatThread(MODULE_MESSAGE_LIST, completeListener);
        // msgid, rowcnt and scroll are the three keys execMessageList reads back; rowcnt carries
        // the msgCount argument under a different name.
        item.addParam("msgid", msgid);
        item.addParam("rowcnt", msgCount);
        item.addParam("scroll", scroll);
        item.start();
    }

    // msgEnter 호출
    // 패밀리의 채팅 방에 입장
    public static void messageGroupEnter(PocketColonyCompleteListener completeListener)
    {
        // No parameters are added, so the request carries only the getCommandMap entries.
        FamGroupChatThread item = new FamGroupChatThread(MODULE_MESSAGE_GROUP_ENTER, completeListener);
        item.start();
    }

    // msgSend 호출
    public static void sendMessage(String msg, PocketColonyCompleteListener completeListener)
    {
        FamGroupChatThread item = new FamGroupChatThread(MODULE_SEND_MESSAGE, completeListener);
        // msg is read back by execSendMessage under the same key.
        item.addParam("msg", msg);
        item.start();
    }

    public static void setNotification(Long lastMsgId, PocketColonyCompleteListener completeListener)
    {
        FamGroupChatThread item = new FamGroupChatThread(MODULE_SET_NOTIFICATION, completeListener);
        // The last message id goes under msgid, the key execSetNotification reads.
        item.addParam("msgid", lastMsgId);
        item.start();
    }

    public static void unsetNotification(PocketColonyCompleteListener completeListener)
    {
        // Unlike setNotification this takes no id, so the unset request carries only the
        // getCommandMap entries.
        FamGroupChatThread item = new FamGroupChatThread(MODULE_UNSET_NOTIFICATION, completeListener);
        item.start();
    }

    public static void famGroupCreate(String faName, String faDetail, String markImg,
                                      PocketColonyCompleteListener completeListener)
    {
        FamGroupChatThread item = new FamGroupChatThread(MODULE_FAM_MARKING_CREATE, completeListener);
        // The faName argument goes under famname, the key execMODULE_FAM_MARKING_CREATE reads; all
        // three keys are added before start, since run reads them.
        item.addParam("famname", faName);
        item.addParam("famdetail", faDetail);
        item.addParam("markimg", markImg);
        item.start();
    }

    public static void famGroupInfo(PocketColonyCompleteListener completeListener)
    {
        // The same pattern with no arguments; the reply binds to FamGroupInfoResultData.
        FamGroupChatThread item = new FamGroupChatThread(MODULE_FAM_INFO, completeListener);
        item.start();
    }

    public static void famGroupChangeInfo(String faDetail, PocketColonyCompleteListener completeListener)
    {
        FamGroupChatThread item = new FamGroupChatThread(MODULE_FAM_CHNAGE_INFO, completeListener);
        // Only famdetail is sent; the reply binds to FamGroupChangeInfoResultData.
        item.addParam("famdetail", faDetail);
        item.start();
    }

    /**
     * Private, so instances come only from the static methods above, and every shown construction
     * passes one of this class's constants.
     */
    private FamGroupChatThread(String moduleName, PocketColonyCompleteListener completeListener)
    {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    @Override
    public void run()
    {
        // The parent's run executes before any request is built.
        super.run();

        // A string switch compares with equals; a null moduleName would throw
        // NullPointerException, but every shown construction passes a constant.
        switch (moduleName) {
            case MODULE_MESSAGE_LIST:
                execMessageList();
                break;
            case MODULE_SEND_MESSAGE:
                execSendMessage();
                break;
            case MODULE_MESSAGE_GROUP_ENTER:
                execMessageGroupEnter();
                break;
            case MODULE_SET_NOTIFICATION:
                execSetNotification();
                break;
            case MODULE_UNSET_NOTIFICATION:
                execUnsetNotification();
                break;
            case MODULE_FAM_MARKING_REQIMG:
                execMODULE_FAM_MARKING_REQIMG();
                break;
            case MODULE_FAM_MARKING_CREATE:
                execMODULE_FAM_MARKING_CREATE();
                break;
            case MODULE_FAM_INFO:
                execMODULE_FAM_INFO();
                break;
            case MODULE_FAM_CHNAGE_INFO:
                execMODULE_FAM_CHNAGE_INFO();
                break;
            case MODULE_FAM_CHAT_DELETE:
                execMODULE_FAM_CHAT_DELETE();
                break;
            // An unmatched path sends nothing once super.run returns.
            default:
                break;
        }
    }

    /**
     * 메시지 demension 패밀리 메시지를 불러옵니다.
     */
    private void execMessageList()
    {
        Map params = getCommandMap();
        params.put("msgid", parameter.get("msgid"));
        params.put("rowcnt", parameter.get("rowcnt"));
        params.put("scroll", parameter.get("scroll"));
        // The reply binds to MessageListResultData, which holds messages and notify.
        super.postRpcData(getUrl(), params, FamGroupChatM.MessageListResultData.class);
    }

    /**
     * 패밀리 채팅 메시지를 보냅니다.
     */
    private void execSendMessage()
    {
        Map params = getCommandMap();
        params.put("msg", parameter.get("msg"));
        // The reply is a SendMessageResultData, whose fields Item.setSendMessageResultData can
        // copy into a list item.
        super.postRpcData(getUrl(), params, FamGroupChatM.SendMessageResultData.class);
    }

    /**
     * 메시지 demension 패밀리의 채팅방에 입장합니다.
     */
    private void execMessageGroupEnter()
    {
        Map params = getCommandMap();
        // MessageGroupEnterResultM is also the type FamGroupContainer holds in
        // messageGroupEnterResultM.
        super.postRpcData(getUrl(), params, MessageGroupEnterResultM.class);
    }

    private void execSetNotification()
    {
        Map params = getCommandMap();
        params.put("msgid", parameter.get("msgid"));
        // Set and unset both use NotificationResultM as the reply type; only set sends msgid.
        super.postRpcData(getUrl(), params, NotificationResultM.class);
    }

    private void execUnsetNotification()
    {
        Map params = getCommandMap();
        super.postRpcData(getUrl(), params, NotificationResultM.class);
    }

    private void execMODULE_FAM_MARKING_REQIMG()
    {
        Map params = getCommandMap();
        // markimg is the only key sent; the reply binds to FamMarkingReqImgResultData.
        params.put("markimg", parameter.get("markimg"));
        super.postRpcData(getUrl(), params, FamGroupChatM.FamMarkingReqImgResultData.class);
    }

    private void execMODULE_FAM_MARKING_CREATE()
    {
        Map params = getCommandMap();
        params.put("famname", parameter.get("famname"));
        params.put("famdetail", parameter.get("famdetail"));
        params.put("markimg", parameter.get("markimg"));
        super.postRpcData(getUrl(), params, FamGroupChatM.FamGroupCreateResultData.class);
    }

    private void execMODULE_FAM_INFO()
    {
        Map params = getCommandMap();
        super.postRpcData(getUrl(), params, FamGroupChatM.FamGroupInfoResultData.class);
    }

    private void execMODULE_FAM_CHNAGE_INFO()
    {
        Map params = getCommandMap();
        params.put("famdetail", parameter.get("famdetail"));
        super.postRpcData(getUrl(), params, FamGroupChatM.FamGroupChangeInfoResultData.class);
    }

    private void execMODULE_FAM_CHAT_DELETE()
    {
        Map params = getCommandMap();
        // Sends the msgid given to messageDelete; the DelMessageResultData reply also carries a
        // msgid field.
        params.put("msgid", parameter.get("msgid"));
        super.postRpcData(getUrl(), params, FamGroupChatM.DelMessageResultData.class);
    }


}
