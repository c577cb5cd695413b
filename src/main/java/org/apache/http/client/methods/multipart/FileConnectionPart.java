/*
 * Sends a whole file's bytes as one multipart part, with content type application/octet-stream, no
 * charset and transfer encoding binary; its file name and length come from the
 * FileConnectionPartSource built from the File.
 */
package org.apache.http.client.methods.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A whole file, sent as application/octet-stream under the file's name.
 */
public class FileConnectionPart extends PartBase {

    private final PartSource source;

    public FileConnectionPart(String name, File file) throws IOException {
        // A null charset leaves the charset parameter out of the Content-Type header.
        super(name, "application/octet-stream", null, "binary");
        source = new FileConnectionPartSource(file);
    }

    protected PartSource getSource() {
        return source;
    }

    @Override
    String getFileName() {
        return source.getFileName();
    }

    @Override
    protected long lengthOfData() throws IOException {
        return source.getLength();
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1 and closes the stream even when a write
        // fails; each call asks the source for its stream again.
        byte[] tmp = new byte[4096];
        InputStream instream = source.createInputStream();
        try {
            int len;
            while ((len = instream.read(tmp)) >= 0) {
                out.write(tmp, 0, len);
            }
        } finally {
            instream.close();
        }
    }
}
