/*
 * Interface fields are implicitly public static final; BaseActivity hands these two to the Twitter
 * helper.
 */
package com.daltero.j4u;

public interface IntentConstants {
	// The app's keys for the Twitter helper (com.example.twitterjar.Twitter).
	String TWITTER_CONSUMER_KEY = "j4u-consumer-key";
	String TWITTER_CONSUMER_SECRET = "j4u-consumer-secret";
}
