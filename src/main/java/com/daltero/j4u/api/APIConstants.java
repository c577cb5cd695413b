/*
 * Holds the URL templates for every server call the app makes, each built by appending a path and
 * query string to a base URL. The base is read from the j4u.api.url system property, with a
 * default host. Every value slot in a query is written as ~, and callers in APIRequests pass their
 * values to StringUtils.getString in the order the slots appear. The count and order of ~ marks is
 * therefore the contract with each caller, and adding or reordering a parameter here means
 * changing the matching array built there.
 */
package com.daltero.j4u.api;

public interface APIConstants {
    /**
     * Read once when the interface is first initialized, so setting the property afterwards
     * changes no URL. The value must end with a slash because every path is appended to it
     * directly.
     */
    public static final String DEV_SERVER_ID = System.getProperty("j4u.api.url", "https://api.service.example/api/");

    //Services
    public static final String TERMS_CONDITIONS = DEV_SERVER_ID + "user/getTermsConditions.json";
    public static final String USER_LOGIN = DEV_SERVER_ID + "user/login.json?username=~&password=~&deviceName=~&deviceOsVersion=~";
    public static final String USER_LOGOUT = DEV_SERVER_ID + "user/logout.json?activityId=~";
    /**
     * Has 19 slots; APIRequests.register picks this template when it is given 19 or fewer values.
     */
    public static final String USER_REGISTRATION_WITH_PAYPAL = DEV_SERVER_ID + "user/register.json?first_name=~&last_name=~&paypal_user_id=~&email=~&username=~&password=~&terms_cond_version_no=~&dob=~&gender=~&marital_status=~&no_of_kids=~&idn=~&monthly_income=~&address=~&city=~&state=~&country=~&mobile=~&zip_code=~";
    /**
     * Has 21 slots, with bank_name, account_number and switch_code in place of paypal_user_id;
     * register sends any array longer than 19 here.
     */
    public static final String USER_REGISTRATION_NON_PAYPAL = DEV_SERVER_ID + "user/register.json?first_name=~&last_name=~&bank_name=~&account_number=~&switch_code=~&email=~&username=~&password=~&terms_cond_version_no=~" +
            "&dob=~&gender=~&marital_status=~&no_of_kids=~&idn=~&monthly_income=~&address=~&city=~&state=~&country=~&mobile=~&zip_code=~";
    /**
     * Uses the same register path as sign-up, with flag and id as the last two of its 18 slots;
     * updateUserDetails chooses it for arrays of 18 or fewer values.
     */
    public static final String USER_UPDATE_WITH_PAYPAL = DEV_SERVER_ID + "user/register.json?first_name=~&last_name=~&paypal_user_id=~&email=~&terms_cond_version_no=~&dob=~&gender=~&marital_status=~&no_of_kids=~&idn=~&monthly_income=~&address=~&city=~&state=~&country=~&zip_code=~&flag=~&id=~";
    /**
     * Has 20 slots and is chosen by updateUserDetails for arrays longer than 18.
     */
    public static final String USER_UPDATE_NON_PAYPAL = DEV_SERVER_ID + "user/register.json?first_name=~&last_name=~&bank_name=~&account_number=~&switch_code=~&email=~&terms_cond_version_no=~&dob=~&gender=~" +
            "&marital_status=~&no_of_kids=~&idn=~&monthly_income=~&address=~&city=~&state=~&country=~&zip_code=~&flag=~&id=~";
    public static final String FORGOT_PASSWORD = DEV_SERVER_ID + "user/forgotpassword.json?email=~";
    public static final String CHANGE_PASSWORD = DEV_SERVER_ID + "user/changepassword.json?userId=~&oldPassword=~&password=~";
    public static final String ADDS = DEV_SERVER_ID + "ads/list.json?userId=~&city=~&state=~&country=~";
    public static final String CALL_AD = DEV_SERVER_ID + "ads/callAd.json?userId=~&city=~&state=~&country=~";
    public static final String NEXT_AD = DEV_SERVER_ID + "ads/updateAdImpressionWithAdd.json?adId=~&userId=~&ringerDuration=~&callDuration=~&city=~&state=~&country=~";
    public static final String UPDATE_AD = DEV_SERVER_ID + "ads/updateImpressions.json?adId=~&userId=~&ringerDuration=~&callDuration=~";
    public static final String USER_AUTHENTICATION = DEV_SERVER_ID + "user/activationCode.json?userId=~&code=~";
    public static final String USER_RESEND_TOKEN = DEV_SERVER_ID + "user/resendCode.json?userId=~";
    /**
     * The geocoding base has its own property, separate from DEV_SERVER_ID; the two slots take
     * latitude, then longitude.
     */
    public static final String CURRENT_LOCATION = System.getProperty("j4u.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=~,~&sensor=true&language=en-GB";
    public static final String UPDATE_SHARE_AD = DEV_SERVER_ID + "ads/shareAd.json?adId=~&userId=~&media=~&postId=~";
    public static final String COUNTRIES = DEV_SERVER_ID + "country/getCountries.json";
    public static final String STATES = DEV_SERVER_ID + "state/getStates.json?countryId=~";
    public static final String CITIES_BY_COUNTRY = DEV_SERVER_ID + "city/getCitiesByCountry.json?countryId=~";
    public static final String CITIES = DEV_SERVER_ID + "city/getCities.json?stateId=~";
    public static final String IS_SHARED = DEV_SERVER_ID + "ads/isShared.json?adId=~&userId=~&media=~";
}
