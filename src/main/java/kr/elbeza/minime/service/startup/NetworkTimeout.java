/*
 * Groups socket and send timeout values into four SocketTimeout sets named defaults, wifi, high
 * and low. StartUpNoAuthM carries it as networktimeout.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class NetworkTimeout extends ColonyBindResultModel
{	
	public static class SocketTimeout extends ColonyBindResultModel
	{
		public int socket;
		public int send;
	}
	
	public SocketTimeout defaults;
	public SocketTimeout wifi;
	public SocketTimeout high;
	public SocketTimeout low;
}
