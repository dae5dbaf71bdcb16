package kr.elbeza.minime.common;

/**
 * 서버 접속 정보와 마켓 설정.
 * The hosts are empty until ServiceLocator.bindServerHost binds the versioninfo of the no-auth
 * start-up answer.
 */
public class Variables {
	// 서버 호스트 (scheme 포함, 예: http://127.0.0.1:18380)
	public static String RPC_HOST = "";
	public static String RPC_SSLHOST = "";
	public static String RPC_HOST_BILLING = "";
	// makeChargeUrl adds the scheme itself: host only
	public static String RPC_HOST_BILLING_CHARGE = "";

	public static boolean WEBSOCKET_ACTIVE = false;

	// 무료 앱 여부
	public static boolean APPFREE = false;

	// 1: Google Play, 31: T store
	public static int MARKETID = 1;
	public static String MARKET_APPID_1 = "kr.elbeza.minime";
	public static String MARKET_APPID_2 = "";
	public static String MARKET_PAID_APPID_1 = "kr.elbeza.minime";
	public static String MARKET_PAID_APPID_2 = "";

	// "R": release
	public static String PHASE = "R";
}
