/*
 * Opens buffered file streams, wraps a file stream in a byte-counting MonitoredInputStream, and
 * creates zip readers and MD5 digests. It holds no state, so each call returns a new object that
 * the caller must close or discard. The monitored stream is built in layers: FileInputStream, then
 * BufferedInputStream with the given buffer length, then the counting wrapper, so the count
 * reflects bytes handed to the caller, not raw disk reads.
 */
package fr.evtara.journal.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {

    }

    //--------------------------------------------------------------------------------------------//
    //  FileInputStream                                                                           //
    //--------------------------------------------------------------------------------------------//

    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        // Uses the default buffer size; a missing file or a directory makes FileInputStream throw
        // FileNotFoundException.
        return new BufferedInputStream(new FileInputStream(file));
    }

    public InputStream createFileInputStream(File file, int bufferLength) throws FileNotFoundException {
        // bufferLength must be positive, or BufferedInputStream throws IllegalArgumentException.
        return new BufferedInputStream(new FileInputStream(file), bufferLength);
    }

    //--------------------------------------------------------------------------------------------//
    //  MonitoredFileInputStream                                                                  //
    //--------------------------------------------------------------------------------------------//

    public MonitoredInputStream createMonitoredFileInputStream(File file, int bufferLength) throws FileNotFoundException {
        return new MonitoredInputStream(createFileInputStream(file, bufferLength));
    }

    /**
     * Passes reads through to the wrapped stream and adds the number of bytes each one returned to
     * _bytesRead.
     */
    public static class MonitoredInputStream extends InputStream {
        private final InputStream _wrapped;
        private int _bytesRead = 0;

        public MonitoredInputStream(InputStream inputStream) throws FileNotFoundException {
            _wrapped = inputStream;
        }

        @Override
        public int read() throws IOException {
            int b = _wrapped.read();
            // -1 marks the end of the stream and is not counted; any other value is one byte.
            if (b != -1) {
                _bytesRead++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int bytesRead = _wrapped.read(buffer);
            // Only positive results are added, so -1 at the end and 0 for an empty buffer leave
            // the count unchanged. Example: reads of 8, 8 and 3 bytes, then -1, leave 19.
            if (bytesRead > 0) {
                _bytesRead += bytesRead;
            }
            return bytesRead;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int bytesRead = _wrapped.read(buffer, byteOffset, byteCount);
            // Same rule with offset and count: reading 5 of 10 requested bytes adds 5.
            if (bytesRead > 0) {
                _bytesRead += bytesRead;
            }
            return bytesRead;
        }

        @Override
        public void close() throws IOException {
            // Closing the wrapped stream releases the buffered stream and the file under it;
            // InputStream's own close does nothing.
            _wrapped.close();
            super.close();
        }
    }

    //--------------------------------------------------------------------------------------------//
    //  FileOutputStream                                                                          //
    //--------------------------------------------------------------------------------------------//

    public OutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
        // append true writes after the existing content, false truncates the file, and the file is
        // created if absent; bytes stay in the buffer until flush or close.
        return new BufferedOutputStream(new FileOutputStream(file, append));
    }

    public OutputStream createFileOutputStream(File file, boolean append, int bufferLength) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(file, append), bufferLength);
    }

    //--------------------------------------------------------------------------------------------//
    //  ZipInputStream                                                                            //
    //--------------------------------------------------------------------------------------------//

    public ZipInputStream createZipInputStream(InputStream inputStream) {
        // The zip stream reads from the given stream, and closing it closes that stream too.
        return new ZipInputStream(inputStream);
    }

    //--------------------------------------------------------------------------------------------//
    //  MessageDigest                                                                             //
    //--------------------------------------------------------------------------------------------//

    public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
        // getInstance returns a new digest on each call, so callers share no hashing state; it
        // throws if the platform lacks MD5.
        return MessageDigest.getInstance("MD5");
    }
}
