package com.solrinex.api;

/**
 * Callback interface triggered when LastByte Call is retrieved.
 */
public interface GetLastByteCallback extends SolrinexCallback
{

	/**
	 * Called on successful request.
	 * 
	 * @param response
	 *            the response.
	 */
	public void onGetLastByte(GetLastByteResponse response);

}
