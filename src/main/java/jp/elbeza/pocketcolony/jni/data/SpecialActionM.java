package jp.elbeza.pocketcolony.jni.data;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * What the engine found when a special action (sleep, bath, toilet, watering) was asked for: whether
 * the colonian needs it, whether the furniture exists and whether the colonian can reach it.
 */
public class SpecialActionM extends ColonyBindResultModel {
	private static final long serialVersionUID = 1L;

	public boolean isForce;
	public boolean isExist;
	public boolean isMove;
}
