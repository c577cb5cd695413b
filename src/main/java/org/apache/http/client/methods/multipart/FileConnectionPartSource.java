/*
 * Supplies a multipart part's name, length and byte stream from a local file, after checking at
 * construction that the file is readable and not a directory. A null file acts as an empty source
 * named "noname" unless a name is given.
 */
package org.apache.http.client.methods.multipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileConnectionPartSource implements PartSource {
    
    private File file = null;
    private String fileName = null;

    public FileConnectionPartSource(File file)
        throws IOException { 
        this.file = file;
        if (file != null) {
            if (file.isDirectory()) {
                throw new IOException("File is not a normal file.");
            }            
            if (!file.canRead()) {
                throw new IOException("File is not readable.");
            }            
            // The default name comes from the file; the two-argument constructor replaces it only
            // with a non-null name.
            this.fileName = file.getName();
        }
    }
        
    public FileConnectionPartSource(String fileName, File file)
        throws IOException { 
        this(file);
        if (fileName != null) {
            this.fileName = fileName;
        }
    }

    @Override
    public long getLength() throws IOException {
        if (this.file != null) {
            return this.file.length();
        } else {
            return 0L;
        }
    }

    @Override
    public String getFileName() {
        return (fileName == null) ? "noname" : fileName;
    }

    @Override
    public InputStream createInputStream() throws IOException {
        if (this.file != null) {
            return new FileInputStream(this.file);
        } else {
            // With no file, a fresh empty stream matches the zero length reported by getLength.
            return new ByteArrayInputStream(new byte[] {});
        }
    }
}
