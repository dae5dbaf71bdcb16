/*
 * Carries a single message-type code, fixed at construction and read back through getMsgType.
 */
package kr.elbeza.minime.activity.fam.event;

public class CommonMessageEvent {
    public static int MSG_GO_TO_GALAXY_MAP = 1;

    private final long msgtype;

    public CommonMessageEvent(long msgtype){
        this.msgtype = msgtype;
    }

    public long getMsgType() {
        return msgtype;
    }
}
