/*
 * Holder filled through setters. ID stays null and errorStatusCode stays 0 until set.
 */
package com.daltero.j4u.userlogin_registration;

/**
 * Reply to a registration: its status, the new user's id on success, else the first error and its code.
 */
public class UserRegistration {

	private String response;
	private String errorMessage;
	/**
	 * Spelled in capitals, so its accessors are getID and setID.
	 */
	private String ID;
	private int errorStatusCode;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public int getErrorStatusCode() {
		return errorStatusCode;
	}

	public void setErrorStatusCode(int errorStatusCode) {
		this.errorStatusCode = errorStatusCode;
	}

}
