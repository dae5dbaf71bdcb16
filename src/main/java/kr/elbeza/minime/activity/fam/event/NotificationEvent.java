/*
 * Wraps one FamGroupChatM notify record; the object passed to the constructor is returned as is by
 * getResultData, with no copying.
 */
package kr.elbeza.minime.activity.fam.event;

import kr.elbeza.minime.service.fam.FamGroupChatM;

public class NotificationEvent {
    private final FamGroupChatM.MessageListResultData.Notify data;

    public NotificationEvent(FamGroupChatM.MessageListResultData.Notify obj){
        data = obj;
    }

    public FamGroupChatM.MessageListResultData.Notify getResultData() {
        return data;
    }
}
