/*
 * Result of the maintenance check. checkMaintenace parses the fetched text into a success flag, a
 * plain message and an HTML message.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class MaintenanceM extends ColonyBindResultModel
{
	private static final long serialVersionUID = 5776092762597339970L;
	
	public boolean success;
	public String message;
	public String messagehtml;
}
