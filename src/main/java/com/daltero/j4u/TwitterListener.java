/*
 * Callbacks for a Twitter sign-in result and a post id; checkTwitterLogin calls only
 * onTwitterLogin.
 */
package com.daltero.j4u;

/**
 * Told whether the Twitter sign-in started by BaseActivity.checkTwitterLogin succeeded, and of the
 * id of a posted tweet.
 */
public interface TwitterListener {
	void onTwitterLogin(boolean status);

	void onTwitterPostSuccesfull(String postId);
}
