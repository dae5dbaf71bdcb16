/*
 * Generic response envelope: the typed payload sits in resultData, and the other fields carry side
 * data that comes back with a response, such as messages, medals, amounts, level, user info,
 * timing, colony relay data and status. Jackson fills it field by field, skipping JSON properties
 * it has no match for, and WebSocketOnMessage.setWsCallbackkData takes a finished instance. The
 * has* methods let callers test whether an optional part arrived before reading it. Every getter
 * hands back the stored reference, so changing a returned list changes this model too. Some status
 * fields are public as well as having accessors, so either path reads the same value.
 */
package kr.elbeza.minime.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.common.MedalVo;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.common.UserInfoVo;
import kr.elbeza.minime.service.common.UserLevelVo;

/**
 * response result를 리턴하는 class
 *
 * @param <T>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonResultModel<T> {
	/**
	 * Typed payload; its class is T, so the deserializer must be given the full generic type or it
	 * may bind a plain map instead.
	 */
	private T                     			resultData;
	/**
	 * Public with no accessor, so only direct field access reads or writes it.
	 */
	public int requestTag;
	/**
	 * Raw bytes carried next to the JSON payload; Jackson's default handling writes a byte[] as a
	 * Base64 string.
	 */
	private byte[]                optionalData;
	/**
	 * Nested model of the same T, so a composite result can hold a chain of inner results; each
	 * level has its own status and side data.
	 */
	private JsonResultModel<T>    			embeddedReturnModel; // 복합 미니게임 용 embeddedReturnModel
	private ArrayList<CommonMessageM> 		commonMessageList;
	private List<MedalVo> 		 			incMedalList;
	private AmountVo              			amount;
	private UserLevelVo      				userLevel;
	private UserInfoVo            			userInfo;
	private StomachVo             			stomach;
	/**
	 * Primitive, so a response without this property leaves it at 0 rather than null.
	 */
	private int                   			canquestcnt;
	private String                			clientdata; // 콜로니에서 websocket 메세지 중계를 위한 데이터
    private String                			targetUserkey; // 콜로니에서 websocket 메세지 중계를 위한 데이터
    private long                  			receiveClientTime; // 클라이언트가 request를 보낸 시점
    public long                  			time; // 응답 시간
    private int                   			elapsedTime; // 리퀘스트 처리 경과 시간
    private Header							header; // 콜로니 연동 데이터
	private boolean         				resEncrypted; // 응답 암호화 여부
	protected String        				mturl; // modem target url
	public boolean 			success;
	public String       	message;
	public int          	ecode;
	public String       	moduleName;
	public String 			disptp; // display type
	// 이후 처리를 중단해야 하는 오류인지 여부
	private boolean interruptError;

	public T getResultData()
    {
        return resultData;
    }

    public void setResultData(T resultData)
    {
        this.resultData = resultData;
    }

    public byte[] getOptionalData()
	{
		return optionalData;
	}

	public void setOptionalData(byte[] optionalData)
	{
		this.optionalData = optionalData;
	}

	public JsonResultModel<T> getEmbeddedReturnModel()
	{
		return embeddedReturnModel;
	}

	public void setEmbeddedReturnModel(JsonResultModel<T> embeddedReturnModel)
	{
		this.embeddedReturnModel = embeddedReturnModel;
	}

	public ArrayList<CommonMessageM> getCommonMessageList() {
		return commonMessageList;
	}

	public void setCommonMessageList(ArrayList<CommonMessageM> commonMessageList) {
		this.commonMessageList = commonMessageList;
	}

	/**
	 * A null list and an empty list both give false, so callers can test this alone before
	 * iterating.
	 */
	public boolean hasCommonMessage() {
		return commonMessageList != null && commonMessageList.size() > 0;
	}

	public List<MedalVo> getIncMedalList() {
		return incMedalList;
	}

	public void setIncMedalList(List<MedalVo> incMedalList) {
		this.incMedalList = incMedalList;
	}

	/**
	 * Same rule as hasCommonMessage: false for both null and empty.
	 */
	public boolean hasMedalList() {
		return incMedalList != null && incMedalList.size() > 0;
	}

	/**
	 * Unlike the list checks, the hasAmount, hasUserLevel, hasUserInfo and hasStomach tests only
	 * test for null, so any present object counts.
	 */
	public boolean hasAmount() {
		return amount != null;
	}

	public AmountVo getAmount() {
		return amount;
	}

	public void setAmount(AmountVo amount) {
		this.amount = amount;
	}

	public boolean hasUserLevel() {
		return userLevel != null;
	}

	public UserLevelVo getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevelVo userLevel) {
		this.userLevel = userLevel;
	}

	public boolean hasUserInfo() {
		return userInfo != null;
	}

	public UserInfoVo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoVo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean hasStomach() {
		return stomach != null;
	}

	public StomachVo getStomach() {
		return stomach;
	}

	public void setStomach(StomachVo stomach) {
		this.stomach = stomach;
	}
	
	public int getCanquestcnt() {
		return canquestcnt;
	}

	public void setCanquestcnt(int canquestcnt) {
		this.canquestcnt = canquestcnt;
	}
	
	public String getClientdata() {
		return clientdata;
	}

	public void setClientdata(String clientdata) {
		this.clientdata = clientdata;
	}
	
	/**
	 * An empty string still counts as present; only null gives false.
	 */
	public boolean hasClientdata() {
		return clientdata != null;
	}

	public long getReceiveClientTime() {
		return receiveClientTime;
	}

	public void setReceiveClientTime(long receiveClientTime) {
		this.receiveClientTime = receiveClientTime;
	}

	public String getTargetUserkey() {
		return targetUserkey;
	}

	public void setTargetUserkey(String targetUserkey) {
		this.targetUserkey = targetUserkey;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public boolean isResEncrypted() {
		return resEncrypted;
	}

	public void setResEncrypted(boolean resEncrypted) {
		this.resEncrypted = resEncrypted;
	}

	public String getMturl() {
		return mturl;
	}

	public void setMturl(String mturl) {
		this.mturl = mturl;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getEcode() {
		return ecode;
	}

	public void setEcode(int ecode) {
		this.ecode = ecode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getDisptp() {
		return disptp;
	}

	public void setDisptp(String disptp) {
		this.disptp = disptp;
	}

	/**
	 * Defaults to false, so processing continues unless a setter or the deserializer marks this
	 * response as an interrupting error.
	 */
	public boolean isInterruptError() {
		return this.interruptError;
	}

	public void setInterruptError(boolean interruptError) {
		this.interruptError = interruptError;
	}
}
