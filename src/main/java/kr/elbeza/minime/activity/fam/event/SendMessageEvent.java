/*
 * Wraps one FamGroupChatM send-message result; getResultData returns the same object that was
 * passed to the constructor.
 */
package kr.elbeza.minime.activity.fam.event;

import kr.elbeza.minime.service.fam.FamGroupChatM;

public class SendMessageEvent {
    private final FamGroupChatM.SendMessageResultData data;

    public SendMessageEvent(FamGroupChatM.SendMessageResultData obj){
        data = obj;
    }

    public FamGroupChatM.SendMessageResultData getResultData() {
        return data;
    }
}
