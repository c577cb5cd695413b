/*
 * A text field whose value is encoded once, in the constructor, with the given charset; the same
 * charset name goes into its Content-Type header, with transfer encoding 8bit.
 */
package org.apache.http.client.methods.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text field, sent as text/plain in the given charset.
 */
public class StringPart extends PartBase {

    private final byte[] content;

    public StringPart(String name, String value, String charset) {
        super(name, "text/plain", charset, "8bit");
        try {
            // Encoded once here, so lengthOfData counts bytes, not characters: "é" in UTF-8 is 2
            // bytes.
            content = value.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name fails at construction, not when the body is written.
            throw new IllegalArgumentException("Unsupported charset: " + charset);
        }
    }

    @Override
    protected long lengthOfData() {
        return content.length;
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        out.write(content);
    }
}
