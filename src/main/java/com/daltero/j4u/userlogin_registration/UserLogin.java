/*
 * Mutable bean with the default constructor and a getter and setter for each field, so one
 * instance can be filled field by field. No setter checks, converts or derives anything. Dates,
 * counts and ids are kept as the strings given, and unset fields stay null, 0 or false.
 */
package com.daltero.j4u.userlogin_registration;

/**
 * The user as the login, authentication and profile update replies give it, and as the stored
 * profile holds it. response is the reply's status and message its text.
 */
public class UserLogin {

	/**
	 * response and message describe the reply; every other field describes the user, so one object
	 * carries both.
	 */
	private String response;
	private String message;
	/**
	 * id and activityId are independent strings, and setting one leaves the other as it was.
	 */
	private String id;
	private String activityId;
	private String firstName;
	private String lastName;
	private String userName;
	private String email;
	/**
	 * Held as text in whatever form it was set. Nothing here parses it, and
	 * InputValidation.calculateAge takes the day, month and year as separate ints.
	 */
	private String dateOfBirth;
	private String gender;
	private String maritaltatus;
	private String paypalId;
	private String bankName;
	/**
	 * Payment fields are plain strings with no format checks here, and are returned exactly as
	 * set.
	 */
	private String accountNumber;
	private String swiftCode;
	private String montlyIncome;
	private String address;
	private String city;
	/**
	 * country, state and city hold names, while countryId, stateId and cityId hold ids. Each pair
	 * is set separately, so changing one does not update the other.
	 */
	private String state;
	private String country;
	private String zip;
	/**
	 * mobileNumber and isdCode are stored apart, and nothing here joins them into one number.
	 */
	private String mobileNumber;
	private String isdCode;
	private String countryId;
	private String stateId;
	private String cityId;
	private String idNumber;
	/**
	 * A string, so comparing counts needs parsing first.
	 */
	private String noOfKids;
	/**
	 * Stays 0 until set, the same value a reply with code 0 would give.
	 */
	private int errorStatusCode;
	/**
	 * Both booleans start false. getActivation uses the get prefix, while paypalapplicable is read
	 * with isPaypalapplicable.
	 */
	private boolean activation;
	private boolean paypalapplicable;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMaritaltatus() {
		return maritaltatus;
	}

	public void setMaritaltatus(String maritaltatus) {
		this.maritaltatus = maritaltatus;
	}

	public String getPaypalId() {
		return paypalId;
	}

	public void setPaypalId(String paypalId) {
		this.paypalId = paypalId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getSwiftCode() {
		return swiftCode;
	}

	public void setSwiftCode(String swiftCode) {
		this.swiftCode = swiftCode;
	}

	public String getMontlyIncome() {
		return montlyIncome;
	}

	public void setMontlyIncome(String montlyIncome) {
		this.montlyIncome = montlyIncome;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getIsdCode() {
		return isdCode;
	}

	public void setIsdCode(String isdCode) {
		this.isdCode = isdCode;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getNoOfKids() {
		return noOfKids;
	}

	public void setNoOfKids(String noOfKids) {
		this.noOfKids = noOfKids;
	}

	public int getErrorStatusCode() {
		return errorStatusCode;
	}

	public void setErrorStatusCode(int errorStatusCode) {
		this.errorStatusCode = errorStatusCode;
	}

	/**
	 * Returns the stored flag as set, with no link to the reply's response.
	 */
	public boolean getActivation() {
		return activation;
	}

	public void setActivation(boolean activation) {
		this.activation = activation;
	}

	public boolean isPaypalapplicable() {
		return paypalapplicable;
	}

	public void setPaypalapplicable(boolean paypalapplicable) {
		this.paypalapplicable = paypalapplicable;
	}

}
