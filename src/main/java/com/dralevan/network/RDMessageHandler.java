/*
 * Callback interface through which a connection reports its START, SUCCESS or FAILED state.
 */
package com.dralevan.network;

public interface RDMessageHandler {
	
	public enum MESSAGE_STATE{
		START, SUCCESS, FAILED
	}
	
	public void updateMessageState(MESSAGE_STATE state, String data);
}
