package org.apache.http.client.methods.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface describing a source of data, particularly of multipart file
 * upload data.
 */
public interface PartSource {

    /**
     * Gets the length of the data.
     *
     * @return the length of the data.
     * @throws java.io.IOException Problems getting length.
     */
    long getLength() throws IOException;

    /**
     * Gets the name of the file this source represents.
     *
     * @return the file name.
     */
    String getFileName();

    /**
     * Creates a new InputStream for reading this source.
     *
     * @return A new InputStream for this source
     * @throws java.io.IOException if an error occurs when creating the InputStream
     */
    InputStream createInputStream() throws IOException;

}
