/*
 * Carries a server result code along with the message, and tells authentication failures apart
 * from other errors.
 */
package com.solrinex.api;

public class SolrinexException
	extends Exception
{
    static final String CODE_OK = "1111";
    public static final String CODE_NOT_AUTHORIZED = "1001";
    public static final String CODE_PROFILE_FAIL = "1002";
    public static final String CODE_BAD_FILE = "1003";
    /**
     * Shares its value with CODE_BAD_FILE, so the code alone cannot tell the two apart.
     */
    static final String CODE_MSG_LENGTH = CODE_BAD_FILE;
    static final String CODE_AUTH_TOKEN_EXPIRED = "1004"; 
    private static final long serialVersionUID = 1L;
    private final String mCode;
    private final String mMessage;
	
	public SolrinexException (String code, String message)
	{
		super(message);
		mCode = code;
		mMessage = message;
	}
	
	public String getCode ()
	{
		return mCode;
	}
	
	@Override
	public String getMessage ()
	{
		return mMessage;
	}
	
	/**
	 * True only for CODE_NOT_AUTHORIZED and CODE_AUTH_TOKEN_EXPIRED; ManagedUpload
	 * re-authenticates only on these.
	 */
	public boolean isAuthenticationError ()
	{
		return CODE_NOT_AUTHORIZED.equals(mCode)
        || CODE_AUTH_TOKEN_EXPIRED.equals(mCode);
	}
}
