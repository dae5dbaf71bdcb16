package jp.elbeza.pocketcolony.jni.data;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/** The plant in the room the engine's event is about; its item number comes as text. */
public class PlantItemM extends ColonyBindResultModel {
	private static final long serialVersionUID = 1L;

	public String itemno;
	public long seq;
}
