/*
 * Builds a multipart/form-data HTTP body from an array of Part objects and a random boundary.
 * getContentType advertises the boundary; writeTo puts a boundary line before each part, lets the
 * part write its headers, data and line break, and ends with the closing delimiter.
 * getContentLength adds up the same pieces without writing, so it is right only while each
 * Part.length() matches what its send() writes. With no parts the body is the closing delimiter
 * alone.
 */
package org.apache.http.client.methods.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body of the given parts, each after a line "--boundary", closed by
 * "--boundary--". The boundary is chosen at random for each entity.
 */
public class MultipartEntity implements HttpEntity {

    /**
     * 64 characters: dash, underscore, ten digits and both alphabets.
     */
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Part[] parts;
    private final String boundary;

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        Random random = new Random();
        // The length runs from 30 to 40: nextInt(11) gives 0 to 10, so a 0 makes a 30-character
        // boundary.
        char[] b = new char[30 + random.nextInt(11)];
        for (int i = 0; i < b.length; i++) {
            b[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        boundary = new String(b);
    }

    static byte[] ascii(String s) {
        try {
            // US-ASCII is a charset every Java runtime supports, so the catch is not reached;
            // characters it can't map become '?', one byte each, so lengths computed here match
            // what is written.
            return s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public long getContentLength() {
        try {
            // With a 30-character boundary, the closer is 36 bytes and each opener 34; one
            // 122-byte part gives 36 + 34 + 122 = 192.
            long length = ascii("--" + boundary + "--" + Part.CRLF).length;
            for (int i = 0; i < parts.length; i++) {
                length += ascii("--" + boundary + Part.CRLF).length + parts[i].length();
            }
            return length;
        } catch (IOException e) {
            // The length of a file could not be read: unknown.
            return -1;
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < parts.length; i++) {
            out.write(ascii("--" + boundary + Part.CRLF));
            parts[i].send(out);
        }
        out.write(ascii("--" + boundary + "--" + Part.CRLF));
        out.flush();
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is built in memory on every call.
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public boolean isRepeatable() {
        // writeTo builds the body again from the parts on each call rather than from a stream that
        // is used up.
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    @Deprecated
    public void consumeContent() {
    }
}
