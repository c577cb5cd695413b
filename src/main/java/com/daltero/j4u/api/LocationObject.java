/*
 * Holds the id and display name of a country, state or city as JSONParser builds them; the country
 * form also carries an ISD code and a paypal flag.
 */
package com.daltero.j4u.api;

public class LocationObject {

	String locationId , locationName , isdCode;
	boolean paypalEnable ;

	
	/**
	 * Used for states and cities; it leaves isdCode null and paypalEnable false.
	 */
	public LocationObject(String id, String name) {
		this.locationId = id;
		this.locationName = name;
	}
	
	public LocationObject(String id, String name , String isdCode , boolean paypal) {
		this.locationId = id;
		this.locationName = name;
		this.isdCode = isdCode;
		this.paypalEnable= paypal;
	}

	
	
	public boolean isPaypalEnable() {
		return paypalEnable;
	}

	public void setPaypalEnable(boolean paypalEnable) {
		this.paypalEnable = paypalEnable;
	}

	public String getIsdCode() {
		return isdCode;
	}

	public void setIsdCode(String isdCode) {
		this.isdCode = isdCode;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	
	
}
