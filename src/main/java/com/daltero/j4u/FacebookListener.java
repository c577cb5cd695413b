/*
 * Callback a screen passes to checkFacebookLogin; it gets one call for each check.
 */
package com.daltero.j4u;

/**
 * Told whether the Facebook sign-in started by BaseActivity.checkFacebookLogin succeeded.
 */
public interface FacebookListener {
	void onFacebookLogin(boolean status);
}
