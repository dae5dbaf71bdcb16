/*
 * Holds six dona settings as strings and reaches callers through StartUpNoAuthM.fbdonasetting.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FBDonaSetting extends ColonyBindResultModel
{
	public String fbinvite_dona;
	public String fblvinvited_dona;
	public String fblvinvite_dona;
	public String fbreginvited_dona;
	public String fbreginvite_dona;
	public String fbconnect_dona;
	
	/**
	 * Sets all six fields to empty strings, so a new instance holds no null values.
	 */
	public FBDonaSetting()
{
	fbinvite_dona = "";
	fblvinvited_dona = "";
	fblvinvite_dona = "";
	fbreginvited_dona = "";
	fbreginvite_dona = "";
	fbconnect_dona = "";
}
}
