/*
 * Callback that receives the parsed authentication response, on top of the shared callback
 * contract.
 */
package com.solrinex.api;

public interface AuthenticateCallback extends SolrinexCallback
{

	/**
	 * Called on successful request.
	 */
	public void onAuthenticate(AuthenticateResponse response);

}
