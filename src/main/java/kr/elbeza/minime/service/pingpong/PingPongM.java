/*
 * Result models for follow actions: PingPongThread posts with PingPongM as its result class, and
 * the nested PingPongInfo holds one profile's follow status, counts and flags.
 */
package kr.elbeza.minime.service.pingpong;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class PingPongM extends ColonyBindResultModel {

	public static class PingPongInfo extends ColonyBindResultModel {

		public int myMid;
		public int ownerMid;
		public String followStatus;
		public int followingCount;
		public int followerCount;
		public boolean isMyProfile;
		public boolean isFollow;

		/**
		 * followStatus starts as "N" rather than empty, unlike the outer class, whose followStatus
		 * starts as "".
		 */
		public PingPongInfo() {
			myMid = 0;
			ownerMid = 0;
			followStatus = "N";
			followingCount = 0;
			followerCount = 0;
			isMyProfile = false;
			isFollow = false;
		}
	}

	public String resultMessage;
	public String followStatus;
	public boolean isMessagePopup;
	public boolean isFollowing;
	public boolean isFollower;

	/**
	 * Strings start empty and flags false, so an instance made with new holds no null in these
	 * fields.
	 */
	public PingPongM() {
		resultMessage = "";
		followStatus = "";
		isMessagePopup = false;
		isFollowing = false;
		isFollower = false;
	}
}
