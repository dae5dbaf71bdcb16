/*
 * Result model for entering a message group: the group name, the leader id and a member list,
 * which stays null until AddAll first creates it.
 */
package kr.elbeza.minime.service.fam.resultM;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class MessageGroupEnterResultM extends
		ColonyBindResultModel {

	public String famname;

	public int leadermid;

	public List<Members> members;

	/**
	 * Creates the list on the first call and then appends, so repeated calls accumulate entries
	 * and keep duplicates.
	 */
	public void AddAll(List<Members> list) {
		if (members == null) {
			members = new ArrayList<Members>();
		}
		members.addAll(list);
	}

	public static class Members extends ColonyBindResultModel {

		public boolean fbfriend;

		public String fbname;

		public boolean fpopen;

		public int starsignid;

		public String nickname;

		public long mid;

		public String fbid;

	}

}
