/*
 * Holds the name and header values of a part and returns them through Part's getters; only the
 * transfer encoding can change after construction.
 */
package org.apache.http.client.methods.multipart;

/**
 * Keeps the name and the header values of a part.
 */
public abstract class PartBase extends Part {

    private final String name;
    private final String contentType;
    private final String charSet;
    private String transferEncoding;

    /**
     * Package-private, so only part types in this package extend it; a null contentType leaves out
     * the whole Content-Type line, a null charSet only its parameter.
     */
    PartBase(String name, String contentType, String charSet, String transferEncoding) {
        this.name = name;
        this.contentType = contentType;
        this.charSet = charSet;
        this.transferEncoding = transferEncoding;
    }

    @Override
    String getName() {
        return name;
    }

    @Override
    String getContentType() {
        return contentType;
    }

    @Override
    String getCharSet() {
        return charSet;
    }

    @Override
    String getTransferEncoding() {
        return transferEncoding;
    }

    /**
     * A null encoding leaves the Content-Transfer-Encoding header out.
     */
    public void setTransferEncoding(String transferEncoding) {
        this.transferEncoding = transferEncoding;
    }
}
