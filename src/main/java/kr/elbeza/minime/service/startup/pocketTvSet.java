/*
 * Carries a single pocket TV flag for StartUpAuthM, false on every new instance until it is set.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class pocketTvSet extends ColonyBindResultModel
{
	public boolean isPocketTv = false;
}
