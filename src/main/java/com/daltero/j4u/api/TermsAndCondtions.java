/*
 * Mutable holder of a terms reply: status, the version string and the terms text. All three read
 * null until set.
 */
package com.daltero.j4u.api;

/**
 * Terms and conditions text with its version number, which the registration sends back.
 */
public class TermsAndCondtions {

	private String status;
	private String version;
	private String termsConditions;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTermsConditions() {
		return termsConditions;
	}

	public void setTermsConditions(String termsConditions) {
		this.termsConditions = termsConditions;
	}

}
