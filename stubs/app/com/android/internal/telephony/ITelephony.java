/*
 * Compile-time stand-in for the framework's hidden com.android.internal.telephony.ITelephony,
 * written from its caller in this app (OverlayService.disconnectPhoneItelephony). At run time the
 * framework's own class is loaded in its place.
 */
package com.android.internal.telephony;

public interface ITelephony {
	/**
	 * Declares only endCall; the framework interface has many more methods.
	 */
	boolean endCall();
}
