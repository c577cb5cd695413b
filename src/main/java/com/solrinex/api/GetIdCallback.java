package com.solrinex.api;

/**
 * Callback interface triggered when Id retrieved.
 */
public interface GetIdCallback extends SolrinexCallback
{

	/**
	 * Called on successful request.
	 * 
	 * @param response
	 *            the response.
	 */
	public void onGetId(GetIdResponse response);

}
