/*
 * Builds image addresses by joining the server image root from PocketColonyDirector with a fixed
 * upload folder and a per-member directory from UploadUtil.makeDirPathWithMid. Profile and
 * coordination paths share this member-directory pattern, contest entries join a file name
 * directly under "photo/", and a separate helper formats a Graph API picture address from a user
 * id and size type.
 */
package kr.elbeza.minime.utility;

import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.s3.UploadUtil;

public class ProfileImgUtil {

	public static String getUrl(int mid) {
		return getUrl(mid, null);
	}

	/**
	 * Only "profile", "body" and "body_thumb" add a suffix, and null or any other value gives the
	 * plain file. For example, mid 42 with "body" ends in "/42_body.png", and mid 42 with null
	 * ends in "/42.png".
	 */
	public static String getUrl(int mid, String suffix) {
		String root = PocketColonyDirector.getInstance().getServerImgPath() + "/upload/COLONYPHOTO/";

		String dir = root + UploadUtil.makeDirPathWithMid(mid);
		String path = dir + "/" + mid;

		if ("profile".equals(suffix)) {
			path += "_profile";
		}
		else if ("body".equals(suffix)) {
			path += "_body";
		}
		else if ("body_thumb".equals(suffix)) {
			path += "_body_thumb";
		}

		path += ".png";

		return path;
	}

	public static String getContestEntryUrl(String entryImage) {
		// This root is joined with "photo/" and no leading slash, unlike the other paths in this
		// class.
		String root = PocketColonyDirector.getInstance().getServerImgPath() + "photo/";

		return root + entryImage;
	}

	public static String getCoordinationUrl(int mid, String coordinationImage) {
		return getCoordinationUrl(mid, coordinationImage, false);
	}

	/**
	 * The flag only picks the upload folder. The result is member directory + "/" + mid + "/" +
	 * coordinationImage, so each member's images sit in a folder named after the mid.
	 */
	public static String getCoordinationUrl(int mid, String coordinationImage, boolean isRoomCoordination) {
		String root = PocketColonyDirector.getInstance().getServerImgPath();
		if (isRoomCoordination) {
			root += "/upload/ROOMCOORDPHOTO/";
		}
		else {
			root += "/upload/COORDPHOTE/";
		}

		final String dir = root + UploadUtil.makeDirPathWithMid(mid);

		final String path = dir + "/" + mid;

		return path + "/" + coordinationImage;
	}

	public static String getProfilePicFBUrl(String userId, String type) {
		return "https://graph.facebook.com/" + userId + "/picture?type=" + type;
	}

}
