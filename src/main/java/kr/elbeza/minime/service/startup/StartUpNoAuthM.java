/*
 * Result of the unauthenticated startup request parsed in startUpNoAuthInfo. It bundles version,
 * network timeout, menu, activity and dona settings with a ban flag and a download flag.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class StartUpNoAuthM extends ColonyBindResultModel 
{
	private static final long serialVersionUID = 6042154138166058210L;

	public String banFlag;
	
	public VersionInfoM versioninfo;
	public NetworkTimeout networktimeout;
	public MenuSetting menusetting;
	public ActivityParamsM activityparams;
	public FBDonaSetting fbdonasetting;
	public boolean need_download;
	
	/**
	 * Each new instance starts with these values, for example 4 for v3questopenlv, before any
	 * field is set from the response.
	 */
	public int v3questopenlv = 4;
	public int v3npcquestopenlv = 20;
	public int v3tipopenlv = 10;
	public int fbrewardlv = 20;
	public int starareaver = 1;
}
