/*
 * Chooses the name to show in the UI for friend, ranking, timeline, visitor and talk records.
 * Where a record carries a Facebook name, that name wins when non-empty (for FriendM items only
 * when fbfriend is true); otherwise the nickname is used. Most overloads also overwrite a null or
 * empty nickname on the passed object with "", so what they return is never null.
 */
package kr.elbeza.minime.common.util;

import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.FBHelpTargetM;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendRankingM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import kr.elbeza.minime.service.social.TimelineM;
import kr.elbeza.minime.service.social.VisitorlistM;

import org.apache.commons.lang.StringUtils;

public class FbUtil {
	public static String getUINickname(FriendM.FriendItem _data) {
		if(StringUtils.isEmpty(_data.nickname)) _data.nickname = "";
		// Example: fbfriend true, fbname "A", nickname "B" gives "A"; with fbfriend false it gives
		// "B" even though fbname is set.
		return ((_data.fbfriend == true && StringUtils.isNotEmpty(_data.fbname)) ? _data.fbname : _data.nickname);
	}
	
	public static String getUINickname(boolean fbFriend, String nickname, String fbname) {
		// Works on plain values and leaves its arguments untouched; a null or empty nickname
		// becomes "".
		String strNickname = "";
		if(!StringUtils.isEmpty(nickname)) strNickname = nickname;
		return ((fbFriend == true && StringUtils.isNotEmpty(fbname)) ? fbname : strNickname);
	}
	
	public static String getUINickname(AllFriendListsM.FBFriend _data) {
		if(StringUtils.isEmpty(_data.nickname)) _data.nickname = "";
		// No friendship flag is checked here: any non-empty friend_fbname is preferred.
		return ((StringUtils.isEmpty(_data.friend_fbname)) ? _data.nickname : _data.friend_fbname);
	}
	
	public static String getUINickname(FBHelpTargetM.FBFriend _data) {
		if(StringUtils.isEmpty(_data.nickname)) _data.nickname = "";
		return ((StringUtils.isEmpty(_data.fbname)) ? _data.nickname : _data.fbname);
	}
	
	public static String getUINickname(FriendRankingM.FriendItem _data) {
		// Unlike the others, this returns nickname unchanged, so the result may be null.
		return _data.nickname;
	}
	
	public static String getUINickname(TimelineM.Thread _data) {
		if(StringUtils.isEmpty(_data.nickname)) _data.nickname = "";
		return _data.nickname;
	}
	
	public static String getUINickname(VisitorlistM.VisitorItem _data) {
		if(StringUtils.isEmpty(_data.nickname)) _data.nickname = "";
		return _data.nickname;
	}
	
	public static String getUINickname(VisitorlistM.Thread _data) {
		if(StringUtils.isEmpty(_data.targetNickname)) _data.targetNickname = "";
		return _data.targetNickname;
	}
	
	public static String getUINickname(OneToOneTalkM.FriendInfo _data) {
		if(StringUtils.isEmpty(_data.nickname)) _data.nickname = "";
		return ((StringUtils.isEmpty(_data.fbname)) ? _data.nickname : _data.fbname);
	}
}
