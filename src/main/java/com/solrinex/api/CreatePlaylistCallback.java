package com.solrinex.api;

/**
 * Callback interface triggered when playlist is created.
 */
public interface CreatePlaylistCallback extends SolrinexCallback
{

	/**
	 * Called on successful request.
	 * 
	 * @param response
	 *            the response.
	 */
	public void onCreatePlaylist(CreatePlaylistResponse response);

}
