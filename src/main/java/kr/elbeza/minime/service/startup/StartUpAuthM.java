/*
 * Result of the authenticated startup request parsed in startUpAuthInfo. It holds a ban flag,
 * quest, tutorial, fam and ticket flags, and premium time. It also nests notification, login bonus
 * and pocket TV settings.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class StartUpAuthM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -5383098810450945478L;
	
	public String banFlag;
	public boolean isQuestRenewal;
	public boolean istutorialfinish;
	public boolean fam;
	public boolean gticket = false; 
	public long premiumtime;
	
	public NotiSettingsM notiSettings;
	public DailyLoginBonusM dailyLoginBonus;
	public pocketTvSet pocketTvSet;
	
}
