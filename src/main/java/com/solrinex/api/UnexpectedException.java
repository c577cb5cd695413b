package com.solrinex.api;

/**
 * Carries an error that is neither IOException nor SolrinexException. The cause is kept here, not
 * passed to super.
 */
public class UnexpectedException extends Exception {
    private Throwable mCause;

    public UnexpectedException(Throwable cause) {
        super();
        mCause = cause;
    }

    public Throwable getCause() {
        return mCause;
    }
}
