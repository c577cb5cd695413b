/*
 * Mutable holder of three location names with getters and setters. Each name reads null until its
 * setter runs.
 */
package com.daltero.j4u.api;

/**
 * City, state and country of the user's location, used to ask for the ads of that place.
 */
public class LocationAddress {

	private String city;
	private String state;
	private String country;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
