/*
 * Response model that MedalThread binds for the lazymedalinfo route. It bundles an avatar and a
 * lastOne entry, a summed Medal array, an int present value and a second, extended avatar. Medal
 * and lastOne share the same visit fields.
 */
package kr.elbeza.minime.service.medal;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.userinfo.AvatarM;

public class LazyMedalInfoM extends ColonyBindResultModel{

	private static final long serialVersionUID = 8281865215629634736L;

	public AvatarM lastOneAvatar;	
	public lastOne lastOne;
	public Medal[] sumMedalList;
	public int lastOnePresent;
	public LastAvatarM lastOnePresentAvatar;
	

	
	public static class Medal extends ColonyBindResultModel{
		private static final long serialVersionUID = 3320979977534949555L;
		public String name;		
		public int userCnt;		
		public int medalid;
		public String visitMessage;
		public long time;
		public int colonianid;
		public String colonianNickname;
		public int userid;
		

	}
	
	/**
	 * Has the same fields as Medal plus status, but the two are separate types, so a value of one
	 * cannot be assigned to the other.
	 */
	public static class lastOne extends ColonyBindResultModel{
		private static final long serialVersionUID = -3715895791885924021L;
		public String name;		
		public int userCnt;		
		public int medalid;
		public String visitMessage;
		public long time;
		public int colonianid;
		public String colonianNickname;
		public int userid;
		public String status;
		
	}
	/**
	 * Extends AvatarM with nickname, seq and message. It is used only for lastOnePresentAvatar,
	 * while lastOneAvatar stays a plain AvatarM.
	 */
	public static class LastAvatarM extends AvatarM{

		private static final long serialVersionUID = 7197412857708557707L;

		public String nickname;
		
		public int seq;
		
		public String message;

		
	}	
}
