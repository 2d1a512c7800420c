/*
 * Sends a file as an HTTP request body in 4096-byte chunks and reports the running byte count to a
 * ResponseHandler after each chunk. The file is opened again on every getContent or writeTo call,
 * so the entity can be sent more than once.
 */
package com.taltazo.manager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.taltazo.manager.base.ResponseHandler;

import org.apache.http.annotation.NotThreadSafe;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.util.Args;

/**
 * A file entity that reports the upload progress to a response handler.
 */
@NotThreadSafe
public class FileUploadEntity extends AbstractHttpEntity implements Cloneable {
    /**
     * Gets a progress call after each chunk in writeTo, so it must be set before the entity is
     * written.
     */
    protected ResponseHandler listener = null;
    protected final File file;
    public FileUploadEntity(final File file, final String contentType, ResponseHandler listener) {
        super();
        this.file = Args.notNull(file, "File");
        setContentType(contentType);
        this.listener = listener;
    }

    @Override
    public boolean isRepeatable() {
        // Each send opens a new stream on the file, so a retry can resend the whole body.
        return true;
    }

    @Override
    public long getContentLength() {
        return this.file.length();
    }

    @Override
    public InputStream getContent() throws FileNotFoundException {
        return new FileInputStream(this.file);
    }

    @Override
    public void writeTo(final OutputStream outStream) throws IOException {
        Args.notNull(outStream, "Output stream");
        final InputStream inStream = new FileInputStream(this.file);
        try {
            final byte[] tmp = new byte[4096];
            int l;
            long uploaded = 0;
            while ((l = inStream.read(tmp)) != -1) {
                outStream.write(tmp, 0, l);
                uploaded += l;
                // Reports the cumulative count against the file length. For a 10000-byte file read
                // in full buffers, the calls are 4096, 8192 and 10000, each against 10000.
                listener.sendProgressMessage((int)uploaded, (int)getContentLength());
            }
            outStream.flush();
        } finally {
            // Closing in finally releases the file even when a write to the network fails.
            inStream.close();
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same file and listener.
        return super.clone();
    }

}
