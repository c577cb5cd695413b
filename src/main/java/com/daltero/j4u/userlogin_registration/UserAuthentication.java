/*
 * Holder that the reply's parser fills through setters. Strings stay null and errorStatusCode
 * stays 0 until set.
 */
package com.daltero.j4u.userlogin_registration;

/**
 * Reply to a resend of the activation code: its status, else the error text and code.
 */
public class UserAuthentication {

	private String status;
	private String errorMessage;
	/**
	 * 0 is both the default and a possible value, so it does not show whether a code was set.
	 */
	private int errorStatusCode;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getErrorStatusCode() {
		return errorStatusCode;
	}

	public void setErrorStatusCode(int errorStatusCode) {
		this.errorStatusCode = errorStatusCode;
	}

}
