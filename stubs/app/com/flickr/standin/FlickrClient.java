/*
 * Stand-in for the Flickr sign-in and photo service: no Flickr client is served here. It is not
 * Flickr's API. Signing in always succeeds and is remembered; a photo upload reads the whole file
 * and answers with a new post id. No network, no dialogs.
 */
package com.flickr.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class FlickrClient {

	private static boolean loggedIn;

	public static boolean login() {
		loggedIn = true;
		return loggedIn;
	}

	/**
	 * Returns the new post id. Fails when nobody has signed in or the file cannot be read.
	 */
	public static String uploadPhoto(String path) throws IOException {
		if (!loggedIn) {
			throw new IOException("not signed in");
		}
		InputStream input = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			while (input.read(buffer) != -1) {
			}
		} finally {
			input.close();
		}
		return UUID.randomUUID().toString();
	}
}
