/*
 * Keeps one BadgeM snapshot in an app-private file, written and read with Java object streams, and
 * merges newly received badge data into it. initStorage must be called with a Context before any
 * file method, because every file access goes through that context. setBadgeInfo logs the data and
 * then runs checkBadgeInfo. That method loads the stored snapshot into the shared saveBadgeInfo
 * field and writes a zero-version default file if nothing was read. It then raises or clears flags
 * from the received versions and shop info, copies set bulletin and ping values, and writes the
 * result back. getBadgeInfo re-reads the file on each call.
 */
package kr.elbeza.minime.utility;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.BadgeM;

/**
 * Badge 유틸
 * 뱃지의 최종 값을 파일에 읽기 쓰기를 담당하고 데이터를 관리한다 
 */
public class BadgeUtil {
	
	private static String TAG = "BadgeUtil";
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static BadgeUtil instance = null;
	/**
	 * Set only through initStorage and null until then; every file operation below dereferences
	 * it.
	 */
	private Context context;
	
	/**
	 * Name of the private file in the app's internal storage that holds the serialized BadgeM.
	 */
	private static final String FILE_NAME = "badgeInfoStorage";
	/**
	 * Last snapshot read from the file. checkBadgeInfo and the flag helpers change it in place
	 * before it is written back, and getBadgeInfo returns it.
	 */
	private BadgeM saveBadgeInfo;
	
	/*
	 * 싱글톤 관리
	 */
	public static BadgeUtil getInstance() {
		
		if (instance == null) {
			instance = new BadgeUtil();
		}
		return instance;
	}
	
	/*
	 * 수신받은 데이터를 등록한다.
	 */
	public void setBadgeInfo(BadgeM badgeInfo) {
		
		try {
			// A logging failure, such as from JSON conversion, is swallowed so the merge below
			// still runs.
			DebugManager.printLog(TAG, "====BADGE save =====  " + JsonUtil.makeJson(badgeInfo));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		checkBadgeInfo(badgeInfo);
	}
	
	/**
	 * 뱃지의 최종 값을 가져온다.
	 */
	public BadgeM getBadgeInfo() {
		
		try {
			// If the read throws, the assignment does not happen and the previously held value is
			// returned.
			saveBadgeInfo = getSavedBadgeInfoList();
			DebugManager.printLog(TAG, "====BADGE get=====  " + JsonUtil.makeJson(saveBadgeInfo));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return saveBadgeInfo;
	}
	
	/*
	 * 초기화
	 */
	public void initStorage(Context context) {
		this.context = context;
	}
	/*
	 * 파일 존재 여부 체크
	 * 존재하면 true, 없으면 false 반환
	 */
	public boolean isExistBadgeInfoStorage() {

		boolean result = false;
		try {
			// fileList lists this app's private files, and the loop sets result when FILE_NAME
			// appears. Any exception, including one from a null context, leaves the result false.
			String[] fileList = context.fileList();
			if (fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].equals(FILE_NAME)) {
						result = true;
					}
				}
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * storage를 삭제한다. 
	 */
	public void deleteBadgeInfoStorage() {
		
		// The boolean from deleteFile, which is false when the file is absent, is ignored.
		context.deleteFile(FILE_NAME);
	}

	/**
	 * badgeInfo 저장
	 */
	private void saveBadgeInfoList(BadgeM badgeInfo) throws Exception {
		
		ObjectOutputStream os;
		FileOutputStream fos = null;
		os = null;
		
		try {
			// MODE_PRIVATE overwrites any existing file, so each save replaces the whole snapshot.
			fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(badgeInfo);
		} catch (IOException e) {
			// Write failures, including NotSerializableException, are wrapped in a plain
			// Exception.
			throw new Exception(e);
		} finally {
			try {
				fos.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Public wrapper that logs and drops any failure from saveBadgeInfoList.
	 */
	public void saveBadgeInfo(BadgeM badgeInfo) {
		try {
			saveBadgeInfoList(badgeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 저장된 badgeInfo를 리턴한다.
	 */
	public BadgeM getSavedBadgeInfoList() throws Exception {
		
		FileInputStream fis;
		ObjectInputStream is;
		BadgeM badgeInfo;

		fis = null;
		is = null;
		badgeInfo = null;
		try {
			// A missing file makes openFileInput throw FileNotFoundException, an IOException, so
			// the caller gets the wrapped Exception rather than a null result.
			// ClassNotFoundException from readObject reaches the caller unwrapped.
			fis = context.openFileInput(FILE_NAME);
			is = new ObjectInputStream(fis);
			badgeInfo = (BadgeM) is.readObject();
		} catch (IOException e) {
			throw new Exception(e);
		} finally {

			try {
				fis.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return badgeInfo;
	}
	
	/**
	 * 뱃지 정보의 최종값을 체크한다. 
	 */
	public void checkBadgeInfo(BadgeM badgeInfo) {
		
		try {
			// If the read fails, saveBadgeInfo keeps whatever it held before. It is null only if
			// no earlier read succeeded.
			saveBadgeInfo = getSavedBadgeInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// When the received data equals the stored snapshot, nothing is written.
			if (badgeInfo.equals(saveBadgeInfo)) {
				
				/*
				 * 최신 정보와 기존 정보가 같으면 업데이트 없음 
				 */
			} 
			else {
	
				/*
				 * 같지 않으면 업데이트 진행
				 */
				if (saveBadgeInfo == null) {
					// makeDummyBadge writes a default file with eleven ids at version 0. It is
					// read back so the loops below have a list to compare against.
					makeDummyBadge();	// badge 파일 생성
					saveBadgeInfo = getSavedBadgeInfoList();
				}
	
				/*
				 * 라잇타임 업데이트 적용 
				 */
				for (BadgeM.VersionList versionListInfo : badgeInfo.versionList) {
					for (BadgeM.VersionList svl : saveBadgeInfo.versionList) {
						if (versionListInfo.version_id.equals(svl.version_id)
								&& versionListInfo.version > svl.version) {
							svl.version = versionListInfo.version;
							shopBadgeInfoOn(svl.version_id);
						}
					}
				}
	
				// Only a useyn of exactly "N" clears a flag. This runs after the version loop, so
				// an id that was both bumped and marked N ends with its flag off.
				for (BadgeM.VersionList versionListInfo : badgeInfo.shopinfo) {
					if (versionListInfo.useyn.equals("N")) {
						shopBadgeInfoOff(versionListInfo.version_id);	
					}
				}

				changeBbsBadgeInfo(badgeInfo); // 성운 뱃지 최신 정보 적용
				
				changePingPongBadgeInfo(badgeInfo); // 핑퐁 배지 적용
				
				// Persists the merged snapshot, including the updated version numbers.
				saveBadgeInfoList(saveBadgeInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a version id to its flag on the shared snapshot, and unknown ids do nothing. S_GTICKET
	 * also sets gticket on the director's startUpAuth when one exists.
	 */
	private void shopBadgeInfoOn(String versionId) {
		
		if (versionId.equals("S_FASHION")) {		// 패션
			saveBadgeInfo.fashionFlag = true;
		} else if (versionId.equals("S_COLONY")) {	// 아이템
			saveBadgeInfo.colonyFlag = true;
		} else if (versionId.equals("S_PLANT")) { 	// 식물
			saveBadgeInfo.plantFlag = true;
		} else if (versionId.equals("S_DAILY")) { 	// 소모품
			saveBadgeInfo.dailyFlag = true;
		} else if (versionId.equals("S_INTERIOR")) {// 인테리어
			saveBadgeInfo.interiorFlag = true;
		} else if (versionId.equals("S_GACHA")) {	// 가챠
			saveBadgeInfo.gachaFlag = true;
		} else if (versionId.equals("S_COMP")) {	// 조합기
			saveBadgeInfo.compFlag = true;
		} else if (versionId.equals("S_LUCKY")) {	// 럭키박스
			saveBadgeInfo.luckyFlag = true;
		} else if (versionId.equals("NOTICE")) {	// 공지/이벤트
			saveBadgeInfo.noticeFlag = true;
		} else if (versionId.equals("FAQ")) {	// FAQ
			saveBadgeInfo.faqFlag = true;
		} else if (versionId.equals("S_GTICKET")) {	// 골드 이용권
			saveBadgeInfo.gticketFlag = true;
			if (PocketColonyDirector.getInstance().startUpAuth != null) {
				PocketColonyDirector.getInstance().startUpAuth.gticket = true;
			}
		}
	}
	
	/**
	 * Clearing counterpart with a different id set: it handles S_FBGACHA, which clears fbgacha,
	 * and has no NOTICE or FAQ branch, so those two flags are not cleared here.
	 */
	private void shopBadgeInfoOff(String versionId) {

		if (versionId.equals("S_FASHION")) {		// 패션
			saveBadgeInfo.fashionFlag = false;
		} else if (versionId.equals("S_COLONY")) {	// 아이템
			saveBadgeInfo.colonyFlag = false;
		} else if (versionId.equals("S_PLANT")) { 	// 식물
			saveBadgeInfo.plantFlag = false;
		} else if (versionId.equals("S_DAILY")) { 	// 소모품
			saveBadgeInfo.dailyFlag = false;
		} else if (versionId.equals("S_INTERIOR")) {// 인테리어
			saveBadgeInfo.interiorFlag = false;
		} else if (versionId.equals("S_GACHA")) {	// 가챠
			saveBadgeInfo.gachaFlag = false;
		} else if (versionId.equals("S_COMP")) {	// 조합기
			saveBadgeInfo.compFlag = false;
		} else if (versionId.equals("S_LUCKY")) {	// 럭키박스
			saveBadgeInfo.luckyFlag = false;
		} else if (versionId.equals("S_FBGACHA")) {	// 이벤트가챠
			saveBadgeInfo.fbgacha = false;
		} else if (versionId.equals("S_GTICKET")) {	// 골드 이용권
			saveBadgeInfo.gticketFlag = false;
			if (PocketColonyDirector.getInstance().startUpAuth != null) {
				PocketColonyDirector.getInstance().startUpAuth.gticket = false;
			}
		}
	}
	
	/**
	 * 성운 뱃지 최신 정보 적용
	 */
	private void changeBbsBadgeInfo(BadgeM badgeInfo) {
		
		// Only nonzero counts and true flags are copied, so this merge can raise these values but
		// not clear them. For example, stored frReqCnt 5 with a received 0 stays 5, and a received
		// 2 makes it 2.
		if (badgeInfo.frReqCnt != 0) {
			saveBadgeInfo.frReqCnt = badgeInfo.frReqCnt;
		}
		if (badgeInfo.recvDonaFlag) {
			saveBadgeInfo.recvDonaFlag = badgeInfo.recvDonaFlag;
		}
		if (badgeInfo.mybbsFlag) {
			saveBadgeInfo.mybbsFlag = badgeInfo.mybbsFlag;
		}
		if (badgeInfo.mynewsFlag) {
			saveBadgeInfo.mynewsFlag = badgeInfo.mynewsFlag;
		}
		if (badgeInfo.minimailFlag) {
			saveBadgeInfo.minimailFlag = badgeInfo.minimailFlag;
		}
		if (badgeInfo.postboxFlag) {
			saveBadgeInfo.postboxFlag = badgeInfo.postboxFlag;
		}
		if (badgeInfo.questFlag) {
			saveBadgeInfo.questFlag = badgeInfo.questFlag;
		}
		if (badgeInfo.famFlag) {
			saveBadgeInfo.famFlag = badgeInfo.famFlag;
		}
		if (badgeInfo.famchatFlag) {
			saveBadgeInfo.famchatFlag = badgeInfo.famchatFlag;
		}
	}
	
	/**
	 * 핑퐁 뱃지 정보 적용
	 */
	private void changePingPongBadgeInfo(BadgeM badgeInfo) {
		
		// Same rule: a true pingNoti is copied and a false one is ignored.
		if (badgeInfo.pingNoti) {
			saveBadgeInfo.pingNoti = badgeInfo.pingNoti;
		}
	}
	
	/*
	 * badge 파일 생성
	 */
	public void makeDummyBadge() {
		
		// Builds a BadgeM whose version list holds every listed id at version 0, so any received
		// version above 0 counts as new. Its other fields keep BadgeM's defaults.
		BadgeM badgeM = new BadgeM();
		BadgeM.VersionList version;
		ArrayList<BadgeM.VersionList> versionListList = new ArrayList<BadgeM.VersionList>();
		
		String[] versionIds = new String[] {
		/*--- 상점탭 업데이트 ---*/
		"S_FASHION", 	// 패션
		"S_COLONY", 	// 아이템
		"S_PLANT", 		// 식물
		"S_DAILY", 		// 소모품
		"S_INTERIOR", 	// 인테리어
		"S_GACHA", 		// 가챠
		"S_COMP", 		// 조합기
		"S_LUCKY",		// 럭키박스
		/*--- 기타(이벤트/배너) 업데이트 ---*/
		"NOTICE", 		// 공지 및 이벤트
		"FAQ", 			// FAQ
		/*--- 골드 이용권 ---*/
		"S_GTICKET"		// 골드 이용권
		};
		
		for ( int i = 0; i < versionIds.length; i++) {
			version = new BadgeM.VersionList();
			version.version_id = versionIds[i];
			version.version = 0;
			versionListList.add(version);
		}

		badgeM.versionList = versionListList;
		
		try {
			// Saves through the instance returned by getInstance, and therefore with that
			// instance's context.
			getInstance().saveBadgeInfoList(badgeM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
