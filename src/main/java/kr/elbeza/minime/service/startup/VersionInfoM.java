/*
 * Version and endpoint settings that reach callers as StartUpNoAuthM.versioninfo. They include a
 * force update flag and version name and codes. They also hold market, update, download, upload,
 * RPC, billing, image, resource, web and websocket addresses, with SSL variants for RPC and
 * billing.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class VersionInfoM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -7960979151251387220L;
	
	public boolean forceUpdate;
	public String marketUrl;
	public String updateUrl;
	public String downloadUrl;
	public String uploadUrl;
	public String rpcUrl;
	public String rpcSslUrl;
	public String billUrl;
	public String billSslUrl;
	public String imageUrl;
	public String resourceUrl;
	public boolean websocketActive;
	public String websocketUrl;
	public String version;
	public String web_url;
	public int reviewVersionCode;
	public int versionCode;
	public int minVersionCode;
	public String versionFr;
}
