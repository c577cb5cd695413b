/*
 * Mutable holder filled from a reply: status text, the error status code of a failed reply and the
 * shared flag. Until set, they read null, 0 and false.
 */
package com.daltero.j4u.api;

/**
 * Reply to the isShared request: whether the user already shared the ad on the asked network.
 */
public class IsSharedObject {

	private String status;
	private int errorStatusCode;
	private boolean shared;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getErrorStatusCode() {
		return errorStatusCode;
	}

	public void setErrorStatusCode(int errorStatusCode) {
		this.errorStatusCode = errorStatusCode;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

}
