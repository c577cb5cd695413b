/*
 * Sends only a slice of a file as a multipart part body. The slice starts at mOffset and spans
 * mLength bytes, or runs to the end when mLength is negative. lengthOfData clamps that slice to
 * the length the parent class reports. sendData copies the slice in 4096-byte chunks from a stream
 * opened on the part's source.
 */
package org.apache.http.client.methods.multipart;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PartialFileConnectionPart extends FileConnectionPart {
    private final static String TAG = "twitvidsdk/PartialFileConnectionPart";

    private final long mOffset;

    private final long mLength;


    public PartialFileConnectionPart(String name, File file, long offset, long length) throws IOException {
        super(name, file);
        this.mOffset = offset;
        this.mLength = length;
        Log.v(TAG, "Constructing with offset " + offset + " length " + length);
        if (!file.canRead()) {
            Log.w(TAG, "Warning: constructing with a non readable file!");
        }
    }

    @Override
    protected long lengthOfData() throws IOException {
        long fileLength = super.lengthOfData();
        long length = fileLength - mOffset;
        // Never report a negative length when the offset lies past the end
        length = Math.max(0, length);

        // With 10000 bytes reported, offset 4000 and length 8000, 6000 bytes lie past the offset,
        // so 6000 is returned; with length -1 it is also 6000.
        if (mLength >= 0) {
            length = Math.min(mLength, length);
        }
        return length;
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        // An empty slice returns before any stream is opened.
        if (lengthOfData() == 0) {
            Log.v(TAG, "length is 0, skipping");
            return;
        }
        byte[] tmp = new byte[4096];
        PartSource source = getSource();
        long remaining;
        int len;

        InputStream instream = source.createInputStream();
        try {
            if (mOffset > 0) {
                instream.skip(mOffset);
            }
            remaining = (mLength < 0) ? -1 : mLength;

            // A negative length (kept as -1) means copy until the end of the stream
            while (remaining != 0) {
                if (remaining == -1) {
                    len = tmp.length;
                } else {
                    // Taking the minimum with the 4096-byte buffer keeps the value within int
                    // range before the cast.
                    len = (int)Math.min(tmp.length, remaining);
                }
                Log.v(TAG, "prepairing to read & write at most " + len);
                int num = instream.read(tmp, 0, len);
                Log.v(TAG, "read total of " + num);
                // End of stream stops the copy early, even when mLength asked for more bytes than
                // remain.
                if (num < 0) {
                    break;
                }
                out.write(tmp, 0, num);
                if (remaining != -1) {
                    remaining -= num;
                }
            }
        } finally {
            instream.close();
        }
        Log.v(TAG, "finished sending");
    }
}
