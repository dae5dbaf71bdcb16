package jp.elbeza.pocketcolony.jni.data;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/** Which gacha machine the engine's gacha scene shows (SET_GACHA_SHOP_INFO). */
public class GachaShopM extends ColonyBindResultModel {
	private static final long serialVersionUID = 1L;

	public int kyotaiNo;
	public int gachaNo;
	public boolean isLuckyBag;
}
