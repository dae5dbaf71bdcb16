/*
 * Carries premium state, meaning time, number, rate and seconds left, together with banner state,
 * meaning delay, showing time and an on flag, all as public fields.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class DonaPremiumM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -4569408299114735135L;

	public long premiumtime;
	public int premiumno;
	public int premiumrate;
	public int bannerdelay;
	public long bannershowing;
	public boolean banneron;
	public long premiumleftsec;
}
