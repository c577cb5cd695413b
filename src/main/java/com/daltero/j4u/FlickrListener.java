/*
 * Callback carrying whether a Flickr sign-in succeeded, as a boolean.
 */
package com.daltero.j4u;

public interface FlickrListener {
	void onFlickrLogin(boolean status);
}
