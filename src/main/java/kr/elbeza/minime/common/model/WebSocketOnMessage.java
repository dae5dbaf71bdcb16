package kr.elbeza.minime.common.model;

public interface WebSocketOnMessage
{
	// 파라미터 payload set (서버에 보낼 내용)
	public void setPayload(String payload);
	// payload get 
	public String getPayload();
	// 서버에서 온 json set
	public void setResponseWsJson(String json);
	// json get
	public String getResponseWsJson();
	// 콜로니의 ModuleType get
	public String getModuleName();
	// doResultJson Get
	public Class getJsonResultObjectType();
	// 웹소켓 콜백 결과 데이터 set
	public void setWsCallbackkData(JsonResultModel jsonResultModel);
}
