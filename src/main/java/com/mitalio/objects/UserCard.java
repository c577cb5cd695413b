/*
 * Mutable data holder pairing a name and URL with up and down vote counts.
 */
package com.mitalio.objects;

/**
 * User card, holding a name, a URL to an image and the up and down vote counts.
 */
public class UserCard
{
	public String name;
	public String url;
	public int upVotes;
	public int downVotes;
}
