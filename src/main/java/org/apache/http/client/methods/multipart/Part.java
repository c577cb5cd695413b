/*
 * Defines how one multipart field writes itself. headers() builds the Content-Disposition line, an
 * optional Content-Type line with its charset and an optional Content-Transfer-Encoding line from
 * the abstract getters, then a blank line, all as ASCII. send() writes those headers, the
 * subclass's data and a trailing line break; length() adds up the same three pieces, which
 * MultipartEntity uses for Content-Length.
 */
package org.apache.http.client.methods.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One field of a multipart/form-data body. MultipartEntity writes the boundary line before each
 * part; the part writes its own headers, a blank line, its data and the closing line break.
 */
public abstract class Part {

    static final String CRLF = "\r\n";

    abstract String getName();

    abstract String getContentType();

    abstract String getCharSet();

    abstract String getTransferEncoding();

    /**
     * Only file parts have a file name; it goes into the Content-Disposition header.
     */
    String getFileName() {
        return null;
    }

    protected abstract long lengthOfData() throws IOException;

    protected abstract void sendData(OutputStream out) throws IOException;

    /**
     * Built afresh on each call, so the getters must return the same values in length() and
     * send(); a null getter drops its header or parameter.
     */
    private byte[] headers() {
        StringBuffer buf = new StringBuffer();
        buf.append("Content-Disposition: form-data; name=\"").append(getName()).append('"');
        if (getFileName() != null) {
            buf.append("; filename=\"").append(getFileName()).append('"');
        }
        buf.append(CRLF);
        if (getContentType() != null) {
            buf.append("Content-Type: ").append(getContentType());
            if (getCharSet() != null) {
                buf.append("; charset=").append(getCharSet());
            }
            buf.append(CRLF);
        }
        if (getTransferEncoding() != null) {
            buf.append("Content-Transfer-Encoding: ").append(getTransferEncoding()).append(CRLF);
        }
        // The blank line separating the headers from the data.
        buf.append(CRLF);
        return MultipartEntity.ascii(buf.toString());
    }

    public void send(OutputStream out) throws IOException {
        out.write(headers());
        sendData(out);
        out.write(MultipartEntity.ascii(CRLF));
    }

    /**
     * The number of bytes send() writes.
     */
    public long length() throws IOException {
        // CRLF.length() counts characters, two bytes in ASCII. For a StringPart named "a" with
        // value "hi" in UTF-8, the headers are 42 + 41 + 33 + 2 = 118 bytes, so 118 + 2 + 2 = 122.
        return headers().length + lengthOfData() + CRLF.length();
    }
}
