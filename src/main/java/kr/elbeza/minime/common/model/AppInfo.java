package kr.elbeza.minime.common.model;

import kr.elbeza.minime.DebugManager;

/**
 * 버전 체크용 정보 클래스
 *
 */
public class AppInfo extends Vo {
	
	// 게임 네임
	public String packageName;
	// 버전 네임
	public String versionName;
	// 클라이언트 버전 코드
	public int clientVersionCode;
	// 자동로그인 지원 여부 
	public boolean supportAutoLogin;
	// 최소 버전 코드
	public int serverMinVersionCode = -1;
	public int appId;
	public String gmtstr;
	public double x;
	public double y;

	// 외부 저장소 경로
	private String externalPath;
	// 버전 체크 완료 여부
	public boolean versionCheckCompleteFlag;
	
	// 헤더 저장소
	private Header header;
	
	public void setExternalPath(String externalPath) {
		this.externalPath = externalPath;
	}
	
	public String getExternalPath() {
		return externalPath;
	}

	/**
	 * 강제 업데이트인지를 판단한다.
	 */
	public boolean isForceUpdate() {
		boolean result = false;

		DebugManager.printLog("client version code = " +
				clientVersionCode + " , server minimun version code = " + serverMinVersionCode);

		if(clientVersionCode < serverMinVersionCode) {
			result = true;
		}

		return result;
	}

	/**
	 * 헤더 얻기
	 */
	public Header getHeader() {
		return header;
	}
	
	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * 로그아웃시 app 상태를 refresh한다.
	 */
	public void logout() {
		this.header = null;
	}

	/**
	 * 헤더 정보를 초기화 한다.
	 */
	public void resetHeaderData() {

		if(header != null){
			header.bindData(null, null, null, null);
		}

		header = null;
	}
}
