/*
 * Result model holding a point value and a gift flag, with no methods of its own.
 */
package kr.elbeza.minime.service.food;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class CookPointM extends ColonyBindResultModel {
	
	private static final long serialVersionUID = -3904165789308040510L;

	public boolean isGift;
	
	public int point;
	

}
