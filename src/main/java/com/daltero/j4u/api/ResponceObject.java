/*
 * Mutable holder of one reply: status text, error text and an error status code of the kind
 * showErrorToast takes. Until set, they read null, null and 0.
 */
package com.daltero.j4u.api;

/**
 * Status reply of a share update, with the first server error text and the error status code.
 */
public class ResponceObject {

	private String status;
	private String errors;
	private int errorStatusCode;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}

	public int getErrorStatusCode() {
		return errorStatusCode;
	}

	public void setErrorStatusCode(int errorStatusCode) {
		this.errorStatusCode = errorStatusCode;
	}

}
