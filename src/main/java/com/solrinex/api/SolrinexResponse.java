/*
 * Reads a JSON reply into a response object and hands that object to a callback. read collects the
 * stream text, parses it and calls process, which checks rsp.stat and lets subclasses pull out
 * their own fields. Parse and JSON failures are kept in the error field instead of being thrown,
 * and throwError, isOk and getError report them later. send runs callback through the
 * SolrinexCallback, and copyFrom reprocesses another response's parsed JSON into this one.
 */
package com.solrinex.api;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketException;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public abstract class SolrinexResponse {
    public final static String STATUS_OK = "1111";

    /**
     * Adapts callback() to a Runnable so the SolrinexCallback can schedule it.
     */
    private static class ResponseRunnable implements Runnable {
        private final SolrinexResponse mResponse;

        public ResponseRunnable(SolrinexResponse response) {
            mResponse = response;
        }

        public void run() {
            mResponse.callback();
        }
    }

    private Object mCookie;

    private final SolrinexCallback mCallback;

    private final Runnable mRunnable;

    private JSONObject mResponse;

    private String mStatusId;

    private String mUserId;

    private Throwable mError;

    SolrinexResponse(SolrinexCallback callback) {
        mCallback = callback;
        mRunnable = new ResponseRunnable(this);
    }

    /**
     * Decodes the stream with the given character encoding and leaves all reading and parsing to
     * read.
     */
    void parse(DataInputStream inputstream, long contentlength, String encoding) throws IOException {
        final Reader sr = new InputStreamReader(inputstream, encoding);
        read(sr);
    }

    void setCookie(Object cookie) {
        mCookie = cookie;
    }

    public Object getCookie() {
        return mCookie;
    }

    void read(Reader sr) throws IOException {
        try {
            StringBuffer jsontext = new StringBuffer();
            int i;
            // Reads one character at a time until end of stream; a SocketException mid-read ends
            // the loop, so whatever text already arrived is still parsed.
            for (;;) {
                try {
                    i = sr.read();
                    if (i == -1) {
                        break;
                    }
                    jsontext.append((char) i);
                }
                catch (SocketException se) {
                    //SocketException occurred, parse what was read so far
                    Log.i("twitvidresponse", "se error occured, read a total of \"" + jsontext.toString() + "\"", se);
                    break;
                }
            }

            String jstr = jsontext.toString();
            try {
                // If the text is not a JSON object, a second attempt wraps it in braces, for
                // example turning "rsp":{...} into {"rsp":{...}}; if that also fails, the
                // JSONException is caught below and stored.
                mResponse = new JSONObject(jstr);
            }
            catch(JSONException e) {
                //Not valid json, wrap it in braces
                mResponse = new JSONObject("{" + jstr + "}");
            }

            // SolrinexException and JSONException are stored. IOException and RuntimeException,
            // such as an unknown stat, leave this method.
            process(mResponse);

        }
        catch (SolrinexException e) {
            mError = e;
        }
        catch (JSONException e) {
            Log.v("twitvidsdk", "caught JSONException", e);
            mError = e;
        }

    }

    /**
     * Does nothing when there is no error. IOException and SolrinexException are rethrown as they
     * are; anything else is wrapped in UnexpectedException.
     */
    public void throwError() throws IOException, SolrinexException, UnexpectedException {
        if (mError != null) {
            Log.v("twitvidsdk/reponse", "throwing error", mError);
            if (mError instanceof IOException) {
                throw (IOException) mError;
            }
            else if (mError instanceof SolrinexException) {
                throw (SolrinexException) mError;
            }
            else {
                throw new UnexpectedException(mError);
            }
        }
    }

    /**
     * The SolrinexCallback decides where mRunnable runs.
     */
    void send() {
        mCallback.invokeCallback(mRunnable);
    }

    /**
     * For stat "ok" it stores status_id and user_id; for "fail" it throws SolrinexException with
     * the err code and a message that has the whole response appended; any other stat raises
     * RuntimeException. Subclasses override this and call it first.
     */
    void process(JSONObject response) throws JSONException, SolrinexException {
        JSONObject topLevelElement = response.getJSONObject("rsp");

        String stat = topLevelElement.getString("stat");
        if ("ok".equals(stat)) {
            mStatusId = topLevelElement.getString("status_id");
            mUserId = topLevelElement.getString("user_id");
        }
        else if ("fail".equals(stat)) {
            JSONObject errElement = topLevelElement.getJSONObject("err");

            String code = errElement.getString("code");
            String msg = errElement.getString("msg");

            throw new SolrinexException(code, msg + " details " + response);
        }
        else {
            throw new RuntimeException("Unexpected status: " + stat);
        }
    }

    public String getStatusId() {
        return mStatusId;
    }

    public String getUserId() {
        return mUserId;
    }

    void setError(Throwable error) {
        mError = error;
    }

    /**
     * True whenever no error has been stored, including before any reply has been read.
     */
    public boolean isOk() {
        return (mError == null);
    }

    public boolean isError() {
        return (mError != null);
    }

    public Throwable getError() {
        return mError;
    }

    void setStatusId(String statusid) {
        mStatusId = statusid;
    }

    void setUserId(String userid) {
        mUserId = userid;
    }

    /**
     * Runs process on the source's already parsed JSON, so this response, subclass fields
     * included, is filled as if it had read the reply itself. Every failure is stored rather than
     * thrown, even an Error or the NullPointerException raised when the source never parsed
     * anything.
     */
    void copyFrom(SolrinexResponse src) {
        try {
            setCookie(src.mCookie);
            process(src.mResponse);
        }
        catch (SolrinexException e) {
            mError = e;
        }
        catch (JSONException e) {
            mError = e;
        }
        catch (RuntimeException e) {
            mError = e;
        }
        catch (Error e) {
            mError = e;
        }
    }

    abstract void callback();
}
