package kr.elbeza.minime.common.util.s3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.Header;
import kr.elbeza.minime.common.security.CryptUtil;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.HttpUtils;
import kr.elbeza.minime.common.util.JsonUtil;

/**
 * 이미지 / 로그 업로드. Each upload is one multipart "file" part and the ca_cmd header, which
 * tells the upload server who sends it (mid and session key), where to keep it (the key, a path
 * under the server's root) and the file's md5. The send methods return the stored file's name,
 * or null when the upload failed.
 */
public class UploadUtil {

	public enum CoodiPhotoSuffix {
		NONE, _thumb
	}

	public enum ColonyPhotoSuffix {
		NONE, _profile, _body, _body_thumb, _thumb
	}

	/**
	 * 유저별 디렉토리, e.g. mid 1203 gives "203".
	 */
	public static String makeDirPathWithMid(int mid) {
		return String.format("%03d", mid % 1000);
	}

	public static String makeUploadImageAuthHeader(File file, int mid, String key) throws Exception {
		return makeUploadImageAuthHeader(null, FileUtils.readFileToByteArray(file), mid, key);
	}

	public static String makeUploadImageAuthHeader(Map<String, Object> parameters, byte[] contents, int mid, String key) throws Exception {
		Map<String, Object> cmd = new HashMap<String, Object>();
		if (parameters != null)
			cmd.putAll(parameters);
		cmd.put("mid", mid);
		Header header = CommonServiceLocator.getInstance().getAppInfo().getHeader();
		cmd.put("userkey", header == null ? "" : header.getUserkey());
		cmd.put("key", key);
		cmd.put("md5", CryptUtil.getMD5Checksum(contents));
		return JsonUtil.makeJson(cmd);
	}

	public static String makeUploadLogHeader(byte[] contents, int mid, String key) throws Exception {
		return makeUploadImageAuthHeader(null, contents, mid, key);
	}

	private static String suffix(Enum<?> suffix) {
		return "NONE".equals(suffix.name()) ? "" : suffix.name();
	}

	/**
	 * Uploads the image to key and returns name when the server took it.
	 */
	private static String send(String uploadPath, String key, String name, byte[] data) {
		String result = HttpUtils.postS3FileData(uploadPath, key, data);
		return (result == null || result.length() == 0 || result.startsWith("ecode:")) ? null : name;
	}

	/**
	 * 콜로니 사진 (프로필 등): upload/COLONYPHOTO/dir/mid_suffix.png, as ProfileImgUtil reads it.
	 */
	public static String sendColonyPhotoImage(String uploadPath, ColonyPhotoSuffix suffix, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		String name = mid + suffix(suffix) + ".png";
		return send(uploadPath, "upload/COLONYPHOTO/" + makeDirPathWithMid(mid) + "/" + name, name, data);
	}

	/**
	 * 코디 이벤트 응모 사진: photo/dir/uid_time_suffix.png; returns "dir/name".
	 */
	public static String sendCoordiEventImage(String uploadPath, int uid, CoodiPhotoSuffix suffix, long time, byte[] data) {
		String name = makeDirPathWithMid(uid) + "/" + uid + "_" + time + suffix(suffix) + ".png";
		return send(uploadPath, "photo/" + name, name, data);
	}

	public static String sendCoordiEventImageFashion(String uploadPath, int uid, CoodiPhotoSuffix suffix, long time, byte[] data, boolean isProfile) {
		String name = makeDirPathWithMid(uid) + "/" + uid + "_" + time + (isProfile ? "_profile" : "") + suffix(suffix) + ".png";
		return send(uploadPath, "photo/" + name, name, data);
	}

	/**
	 * 팸 마크: upload/FAMMARK/md5.png; returns the md5.
	 */
	public static String sendFamMarkIconImageWithData(String uploadPath, long time, byte[] data) {
		try {
			String md5 = CryptUtil.getMD5Checksum(data);
			return send(uploadPath, "upload/FAMMARK/" + md5 + ".png", md5, data);
		} catch (Exception e) {
			return null;
		}
	}

	private static String sendCoordination(String uploadPath, String folder, CoodiPhotoSuffix suffix, long time, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		String name = mid + "_" + time + suffix(suffix) + ".png";
		return send(uploadPath, "upload/" + folder + "/" + makeDirPathWithMid(mid) + "/" + mid + "/" + name, name, data);
	}

	/**
	 * 코디북 사진: a room's (ROOMCOORDPHOTO) or the colonian's (COORDPHOTE), as ProfileImgUtil
	 * reads them.
	 */
	public static String sendCoodiRoomImage(String uploadPath, CoodiPhotoSuffix suffix, long time, byte[] data, boolean isRoomItem) {
		return sendCoordination(uploadPath, isRoomItem ? "ROOMCOORDPHOTO" : "COORDPHOTE", suffix, time, data);
	}

	public static String sendCoodiColonyImage(String uploadPath, CoodiPhotoSuffix suffix, long time, byte[] data, boolean isColony) {
		return sendCoordination(uploadPath, isColony ? "COORDPHOTE" : "ROOMCOORDPHOTO", suffix, time, data);
	}
}
