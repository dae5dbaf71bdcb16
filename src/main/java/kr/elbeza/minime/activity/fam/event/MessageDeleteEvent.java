/*
 * Carries the id of a message, given to the constructor and returned unchanged by getResultData.
 */
package kr.elbeza.minime.activity.fam.event;

public class MessageDeleteEvent {
    private final long msgid;

    public MessageDeleteEvent(long msgid){
        this.msgid = msgid;
    }

    public long getResultData() {
        return msgid;
    }
}
