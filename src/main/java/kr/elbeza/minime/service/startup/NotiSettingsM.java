/*
 * Holds push settings as fourteen flags, p01 to p14, plus start and end strings.
 * StartUpThread.startUpAuthInfo copies only p07 and p13 into local preferences, and only when
 * those preferences are not yet stored.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class NotiSettingsM extends ColonyBindResultModel
{
	private static final long serialVersionUID = 2180204267558690594L;
	
	public boolean p01;
	public boolean p02;
	public boolean p03;
	public boolean p04;
	public boolean p05;
	public boolean p06;
	public boolean p07;  //콜로니언 소식 
	public boolean p08;
	public boolean p09;
	public boolean p10;
	public boolean p11;
	public boolean p12;
	public boolean p13;  //우주수 
	public boolean p14;
	public String pushngstart;
	public String pushngend; 
}
