package kr.elbeza.minime.service.present;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * 선물 모듈
 */
public class PresentThread extends PocketColonyThread {
	private static final String TAG = "PresentThread";

	/**
	 * 아이템 종류
	 */
	
	public enum ItemKind {
		USER_ITEM("U"),
		PLANET("P"),
		ROOM("R"),
		DISH_FOOD("F"),
		FOOD_INGREDIENT("I"),
        FACE_PART("FP");
		
		private String mValue;

		private ItemKind(String itemKind) {
			mValue = itemKind;
		}

		public String getValue() {
			return mValue;
		}
	}

	/**
	 * 선물 타입
	 */
	public enum PresentType {
		MY_ITEM("M"),
		BUY_AND_PRESENT("B"),
		TREE("T"),
		PLANT("P"),
		COOK("C");

		private String mValue;

		private PresentType(String presentType) {
			mValue = presentType;
		}

		public String getValue() {
			return mValue;
		}
	}

	/**
	 * MODULE_INFO and MODULE_DO_PRESENT are private, so they are reached only through the static
	 * helpers. List and detail are public so that callers can use new PresentThread(moduleName)
	 * and add rowno, rowcnt, order and listtype, or seq and listtype, themselves.
	 */
	final private static String MODULE_INFO = "/rpc/present/info";
	final private static String MODULE_DO_PRESENT = "/rpc/present/dopresent";
	final public static String MODULE_PRESENT_LIST = "/rpc/present/list";
	final public static String MODULE_PRESENT_DETAIL = "/rpc/present/detail";

	/**
	 * 유저에게 보여줄 가능한 상품 내용을 알려준다
	 * @param nolist		상점 아이템번호 리스트
	 * @param presentType	선물 타입	ex)PresentType.BUY_AND_PRESENT
	 * @param itemKind		Presenttype이 'M'일  경우 필수 값
	 * @param completeListener
	 * @throws IllegalArgumentException presentType이 'M' 일때 itemKind값이 없는 경우 발생
	 */
	public static void info(List<Integer> nolist, PresentType presentType, ItemKind itemKind,
			PocketColonyCompleteListener completeListener) throws IllegalArgumentException {
		// The check runs before any thread is created, so a failed call sends nothing. For other
		// types itemKind is optional and is left out of the request when null. A null presentType
		// passes this check but throws NullPointerException at getValue() below.
		if (presentType == PresentType.MY_ITEM && itemKind == null) {
			throw new IllegalArgumentException("itemKind should not be null, when presentType == M");
		}

		PresentThread thread = new PresentThread(MODULE_INFO, completeListener);
		thread.addParam("presenttype", presentType.getValue());
		thread.addParam("itemnolist", nolist);
		if (itemKind != null) {
			thread.addParam("itemkind", itemKind.getValue());
		}
		thread.start();
	}

	/**
     * 페이스 파츠 아이템 선물 전용 함수
	 * 유저에게 보여줄 가능한 상품 내용을 알려준다
     * @param dataList		상점 아이템 리스트
     * @param presentType	선물 타입	ex)PresentType.BUY_AND_PRESENT
     * @param itemKind		Presenttype이 'M'일  경우 필수 값
     * @param completeListener
     * @throws IllegalArgumentException presentType이 'M' 일때 itemKind값이 없는 경우 발생
     */
    public static void infoFaceParts(List<PresentM.faceItem> dataList, PresentType presentType,
                                          ItemKind itemKind, PocketColonyCompleteListener completeListener) throws IllegalArgumentException {
        if (presentType == PresentType.MY_ITEM && itemKind == null) {
            throw new IllegalArgumentException("itemKind should not be null, when presentType == M");
        }

        PresentThread thread = new PresentThread(MODULE_INFO, completeListener);
        thread.addParam("presenttype", presentType.getValue());
        // Face parts send their faceItem list as "itemlist" rather than "itemnolist". execInfo
        // forwards whichever of the two keys was added.
        thread.addParam("itemlist", dataList);
        if (itemKind != null) {
            thread.addParam("itemkind", itemKind.getValue());
        }
        thread.start();
    }

    /**
	 * 내 아이템 선물하기
	 * @param target_mid         선물할 유저의 mid
	 * @param message            선물할 메세지
	 * @param itemKind           아이템 종류
	 * @param itemlist			 보유하고 있는 아이템 리스트 정보
	 * @param completeListener
	 */
	public static void doPresentMyItem(int target_mid, String message, ItemKind itemKind, List<Integer> itemlist, PocketColonyCompleteListener completeListener) {
		doPresent(PresentType.MY_ITEM, target_mid, message, itemKind, itemlist, null, null, completeListener);
	}

    /**
     * 페이스 파츠 선물 전용 함수
     * 내 아이템 선물하기
     * @param target_mid         선물할 유저의 mid
     * @param message            선물할 메세지
     * @param itemKind           아이템 종류
     * @param itemlist			 보유하고 있는 아이템 리스트 정보
     * @param completeListener
     */
    public static void doPresentFacePart(int target_mid, String message, ItemKind itemKind, List<PresentM.faceItem> itemlist, PocketColonyCompleteListener completeListener) {
        doPresentFace(PresentType.MY_ITEM, target_mid, message, itemKind, itemlist, null, null, completeListener);
    }

	/**
	 * 상점 아이템 선물하기
	 * @param target_mid         선물할 유저의 mid
	 * @param message            선물할 메세지
	 * @param itemKind           아이템 종류
	 * @param itemnolist		 선물할 아이템번호 리스트
	 * @param completeListener
	 */
	public static void doPresentBuyAndPresent(int target_mid, String message, ItemKind itemKind, List<Integer> itemnolist, PocketColonyCompleteListener completeListener) {
		doPresent(PresentType.BUY_AND_PRESENT, target_mid, message, itemKind, itemnolist, null, null, completeListener);
	}

	/**
	 * 과일나무 선물하기
	 * @param target_mid			선물할 유저의 mid
	 * @param message				선물할 메세지
	 * @param treelv				선물할 과일나무의 level
	 * @param completeListener
	 */
	public static void doPresentTree(int target_mid, String message, Integer treelv, PocketColonyCompleteListener completeListener) {
		// The tree level travels in the "count" parameter, and so does the cook leveltype.
		doPresent(PresentType.TREE, target_mid, message, null, null, null, treelv, completeListener);
	}

	/**
	 * 행성 선물하기
	 * @param target_mid        선물할 유저의 mid
	 * @param message           선물할 메세지
	 * @param seqlist			보유하고 있는 행성의 고유값 list 정보
	 * @param completeListener
	 */
	public static void doPresentPlant(int target_mid, String message, List<Long> seqlist, PocketColonyCompleteListener completeListener) {
		// Plant presents send seqlist, the seq values of owned plants, instead of item numbers.
		doPresent(PresentType.PLANT, target_mid, message, null, null, seqlist, null, completeListener);
	}

	/**
	 * 요리 선물하기
	 * @param target_mid        선물할 유저의 mid
	 * @param message           선물할 메세지
	 * @param itemnolist		요리를 만들수 있는 재료가 들어있는 리스트
	 * @param leveltype			요리할 메뉴에 대한 타입
	 * @param completeListener
	 */
	public static void doPresentCook(int target_mid, String message, List<Integer> itemnolist, Integer leveltype, PocketColonyCompleteListener completeListener) {
		doPresent(PresentType.COOK, target_mid, message, null, itemnolist, null, leveltype, completeListener);
	}

	/**
	 * ItemKind, itemnoList, seqlist, leveltype 에 대한 옵션 설정을 해준 뒤 dopresent 함수를 실행
	 * @param presentType	선물할 아이템의 종류(MY_ITEM, BUY_AND_PRESENT, TREE, PLANT, COOK)
	 * @param target_mid
	 * @param message
	 * @param itemKind
	 * @param itemnolist
	 * @param seqlist			선물하려는 item의 seq
	 * @param leveltype
	 * @param completeListener
	 */
	private static void doPresent(PresentType presentType, int target_mid, String message, ItemKind itemKind, List<Integer> itemnolist,
			List<Long> seqlist, Integer leveltype, PocketColonyCompleteListener completeListener) {
		// Only non-null options are added as parameters. The containsKey checks in execDoPresent
		// then decide which fields reach the request, so absent options are left out rather than
		// sent as null.
		PresentThread thread = new PresentThread(MODULE_DO_PRESENT, completeListener);
		thread.addParam("presenttype", presentType.getValue());
		thread.addParam("targetmid", target_mid);
		thread.addParam("message", message);
		if (itemKind != null) {
			thread.addParam("itemkind", itemKind.getValue());
		}
		if (itemnolist != null) {
			thread.addParam("itemnolist", itemnolist);
		}
		if (seqlist != null) {
			thread.addParam("seqlist", seqlist);
		}
		if (leveltype != null) {
			thread.addParam("count", leveltype);
		}
		thread.start();
	}

    /**
     * 페이스 파츠 선물 전용 함수
     * ItemKind, itemnoList, seqlist, leveltype 에 대한 옵션 설정을 해준 뒤 dopresent 함수를 실행
     * @param presentType	선물할 아이템의 종류(MY_ITEM, BUY_AND_PRESENT, TREE, PLANT, COOK)
     * @param target_mid
     * @param message
     * @param itemKind
     * @param itemnolist
     * @param seqlist			선물하려는 item의 seq
     * @param leveltype
     * @param completeListener
     */
    private static void doPresentFace(PresentType presentType, int target_mid, String message, ItemKind itemKind, List<PresentM.faceItem> itemnolist,
                                  List<Long> seqlist, Integer leveltype, PocketColonyCompleteListener completeListener) {
        // Same as doPresent, except that the faceItem list goes out under "itemlist".
        PresentThread thread = new PresentThread(MODULE_DO_PRESENT, completeListener);
        thread.addParam("presenttype", presentType.getValue());
        thread.addParam("targetmid", target_mid);
        thread.addParam("message", message);
        if (itemKind != null) {
            thread.addParam("itemkind", itemKind.getValue());
        }
        if (itemnolist != null) {
            thread.addParam("itemlist", itemnolist);
        }
        if (seqlist != null) {
            thread.addParam("seqlist", seqlist);
        }
        if (leveltype != null) {
            thread.addParam("count", leveltype);
        }
        thread.start();
    }

	/**
	 * Private, so only the static helpers can attach a complete listener.
	 */
	private PresentThread(String moduleName, PocketColonyCompleteListener listener) {
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	/**
	 * 완료 리스너 없이 생성
	 */
	public PresentThread(String moduleName) {
		// Without a listener, execDoPresent still posts the request but skips the callback.
		this(moduleName, null);
	}

	@Override
	public void run() {
		// The parent run() executes before the module dispatch.
		super.run();

		// A switch on a String throws NullPointerException when moduleName is null. An unknown
		// name falls through every case and does nothing.
		switch (moduleName) {
		case MODULE_INFO:
			execInfo();
			break;

		case MODULE_DO_PRESENT:
			execDoPresent();
			break;
		case MODULE_PRESENT_LIST:
			presentList();
			break;

		case MODULE_PRESENT_DETAIL:
			presentDetail();
			break;
		}
	}

	private void presentList() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		commands.put("rowno", parameter.get("rowno"));
		commands.put("rowcnt", parameter.get("rowcnt"));
		commands.put("order", parameter.get("order"));
		commands.put("listtype", parameter.get("listtype"));

		super.postRpcData(super.getUrl(), commands, PresentM.PresentList.class);
	}

	private void presentDetail() {
		Map<String, Object> commands = new HashMap<String, Object>();
		commands.put("moduleName", moduleName);
		commands.put("seq", parameter.get("seq"));
		commands.put("listtype", parameter.get("listtype"));

		super.postRpcData(super.getUrl(), commands, PresentM.PresentDetail.class);
	}

	private void execInfo() {
		// Unlike presentList and presentDetail, info and dopresent start from getCommandMap()
		// instead of a new map holding moduleName.
		Map<String, Object> commands = getCommandMap();

		commands.put("presenttype", parameter.get("presenttype"));
		if (parameter.containsKey("itemnolist")) {
			commands.put("itemnolist", parameter.get("itemnolist"));
		}
        if (parameter.containsKey("itemlist")) {
            commands.put("itemlist", parameter.get("itemlist"));
        }
		if (parameter.containsKey("itemkind")) {
			commands.put("itemkind", parameter.get("itemkind"));
		}

		postRpcData(getUrl(), commands, PresentM.InfoResultData.class);
	}

	private void execDoPresent() {
		Map<String, Object> commands = getCommandMap();
		commands.put("presenttype", parameter.get("presenttype"));
		commands.put("targetmid", parameter.get("targetmid"));
		commands.put("message", parameter.get("message"));

		if (parameter.containsKey("itemkind")) {
			commands.put("itemkind", parameter.get("itemkind"));
		}
		if (parameter.containsKey("itemnolist")) {
			commands.put("itemnolist", parameter.get("itemnolist"));
		}
        if (parameter.containsKey("itemlist")) {
            commands.put("itemlist", parameter.get("itemlist"));
        }
		if (parameter.containsKey("seqlist")) {
			commands.put("seqlist", parameter.get("seqlist"));
		}
		if (parameter.containsKey("count")) {
			commands.put("count", parameter.get("count"));
		}

		// secure bill URL로 요청하고 resultData는 따로 파싱함
		
		JsonResultModel resultModel = new JsonResultModel();
		// The generic JsonResultModel only receives the outcome of the call. The typed result is
		// parsed below from the raw response, and only when success is true.
		JSONObject response = postRpcData(getSecureBillUrl(), makeParameters(commands), resultModel);
		PresentM.DoPresentResultData resultData = null;
		if ( resultModel.success ) {
			try {
				// If "resultData" is missing or fails to parse, the exception is printed and
				// resultData stays null.
				resultData = (PresentM.DoPresentResultData) JsonUtil.parseJson(response.getString("resultData"), PresentM.DoPresentResultData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The listener is called on failure too. In that case, and when parsing failed, the result
		// data set on the model is null.
		if( completeListener != null ){
			resultModel.setResultData(resultData);
			completeListener.onCompleteAction( resultModel );
		}
	}
}
