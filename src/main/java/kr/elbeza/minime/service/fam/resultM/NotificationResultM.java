/*
 * Result model pairing a message id with one notify entry from the group chat message list model.
 */
package kr.elbeza.minime.service.fam.resultM;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.fam.FamGroupChatM;

public class NotificationResultM extends ColonyBindResultModel{

	public Long msgid;
	public FamGroupChatM.MessageListResultData.Notify notify;
}
