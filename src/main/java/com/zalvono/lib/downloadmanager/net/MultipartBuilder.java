/*
 * Builds a multipart/form-data request body in memory and writes it to a URLConnection or any
 * stream. Form values and files are collected as parts in insertion order; a file is read fully
 * into memory, gzip files being decompressed first. write sets the Content-Type header carrying
 * the boundary and then streams every part framed by that boundary, closing the output stream at
 * the end, while writeData does the same onto any stream but only logs failures. The boundary is
 * fixed at construction, either random or supplied.
 */
package com.zalvono.lib.downloadmanager.net;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.GZIPInputStream;

public class MultipartBuilder implements Builder {
    private static final String TAG = MultipartBuilder.class.getSimpleName();

    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    /**
     * Parts are written in the order they were added; nothing removes them, so writing twice sends
     * the same parts again.
     */
    private List<Part> parts = new ArrayList<Part>();

    /**
     * 64 characters, each allowed in a multipart boundary, so every random pick carries 6 bits.
     */
    private static final char[] MULTIPART_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                    .toCharArray();

    private String boundary;

    /**
     * One body part: name goes into Content-Disposition, each extra becomes a further ;
     * key="value" parameter on that header, and contentType, when set, adds a Content-Type line.
     */
    private class Part {
        private String name;
        private byte[] data;
        private Properties extras = new Properties();
        private String contentType = null;

        public Part(String name) {
            this.name = name;
        }

        public Part addExtra(String paramName, String paramValue) {
            this.extras.put(paramName, paramValue);
            return this;
        }

        public Part setContent(byte[] content) {
            this.data = content;
            return this;
        }

        public String getName() {
            return this.name;
        }

        public Properties getExtras() {
            return this.extras;
        }

        public byte[] getContent() {
            return this.data;
        }

        public String getContentType() {
            return this.contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }

    /**
     * Creates a builder with a random boundary.
     */
    public MultipartBuilder() {
        // Create a generic boundary string
        StringBuffer buffer = new StringBuffer();
        Random rand = new Random();
        // 30 characters from the 64-symbol alphabet give 64^30 possible boundaries, making a clash
        // with part content unlikely.
        int count = 30;// The count of random
        for (int i = 0; i < count; i++) {
            int randIndex = rand.nextInt(MULTIPART_CHARS.length);
            buffer.append(MULTIPART_CHARS[randIndex]);
        }
        this.boundary = buffer.toString();
    }

    /**
     * The given boundary is used unchanged; it must not occur inside any part's content, or the
     * server would split the body there.
     */
    public MultipartBuilder(String boundary) {
        this.boundary = boundary;
    }

    /**
     * Adds a form field to the request
     * 
     * @param paramName
     *            field name
     * @param paramValue
     *            field value
     */
    @Override
    public MultipartBuilder putKeyValuePair(String paramName, String paramValue) {
        Part part = new Part(paramName)
                .setContent(paramValue.getBytes());
        parts.add(part);
        return this;
    }

    public MultipartBuilder setContent(String partName, String fileName,
            Uri fileUri) {
        Part part;
        try {
            // filename ends up as ; filename="name" on the Content-Disposition line, and every
            // file part is sent as application/octet-stream.
            part = new Part(partName).addExtra("filename", fileName);
            part.setContentType("application/octet-stream");
            part.setContent(StreamFactory.getStream(fileUri));
            parts.add(part);
        } catch (IOException e) {
            Log.e(TAG, "Error while setContent", e);
            // Read failures are rethrown unchecked; parts.add has not run yet, so no half-built
            // part is kept.
            throw new RuntimeException("Error while setContent", e);
        }
        return this;
    }

    public void writeData(OutputStream stream) {
        try {
            // IOExceptions are only logged here, whereas write passes them to its caller.
            writeParts(stream);
        } catch (IOException e) {
            Log.e(TAG, "Error while write multipart", e);
        }
    }

    private void writeParts(OutputStream stream) throws IOException {
        DataOutputStream request = new DataOutputStream(stream);
        try {
            for (Part part : parts) {
                // Each part is "--" + boundary + CRLF, the Content-Disposition line, an optional
                // Content-Type line, an empty line, the raw bytes and a closing CRLF.
                request.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                String partName = part.getName();
                request.writeBytes("Content-Disposition: form-data; name=\""
                        + partName + "\"");

                Properties extras = part.getExtras();
                Enumeration<Object> enumeration = extras.keys();
                while (enumeration.hasMoreElements()) {
                    // Extras come out in hash-table order, not insertion order; with the single
                    // filename extra this does not matter.
                    String key = (String) enumeration.nextElement();
                    String val = extras.getProperty(key);
                    // writeBytes emits one byte per char, its low 8 bits, for every header string
                    // written in this method.
                    request.writeBytes("; " + key + "=\"" + val + "\"");
                }
                request.writeBytes(this.lineEnd);

                if (part.getContentType() != null && part.getContentType().length() > 0) {
                    request.writeBytes("Content-Type: " + part.getContentType() + this.lineEnd);
                }

                // This empty line ends the part's headers; without it the server would read the
                // content as more headers.
                request.writeBytes(this.lineEnd);

                request.write(part.getContent());
                request.writeBytes(this.lineEnd);
            }

            // The closing delimiter adds "--" after the boundary, e.g. "--abc--\r\n", telling the
            // server no parts follow.
            request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens
                    + lineEnd);

            request.flush();
        } finally {
            // Closing the DataOutputStream also closes the wrapped stream, which for a
            // connection's output stream ends the request body.
            request.close();
        }
    }

    /**
     * @return the boundary
     */
    public String getBoundary() {
        return boundary;
    }

    @Override
    public void write(URLConnection conn) throws IOException {
        if (conn == null)
            return;

        // Headers are set before getOutputStream, because a URLConnection rejects new request
        // properties once it is connected.
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type",
                WebConnection.MULTIPART_BOUNDARY
                        + this.getBoundary());

        this.writeParts(conn.getOutputStream());
    }

    private static class StreamFactory {

        public static byte[] getStream(Uri fileUri) throws IOException {

            try {
                // A file is first read as gzip; if that fails anywhere, the whole file is read
                // again as raw bytes, so plain files go through unchanged and gzip files are sent
                // decompressed.
                return decompressStream(fileUri);
            } catch (Exception e) {
                String filePath = fileUri.getPath();
                File image = new File(filePath);
                // A file that cannot be opened throws FileNotFoundException here as well, which
                // setContent turns into a RuntimeException.
                FileInputStream data = new FileInputStream(image);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // Read in 16384-byte chunks, but the whole file still ends up in memory.
                    byte[] buf = new byte[16384];
                    int len;
                    while ((len = data.read(buf, 0, buf.length)) != -1) {
                        bos.write(buf, 0, len);
                    }
                } finally {
                    data.close();
                }

                return bos.toByteArray();
            }
        }

        private static byte[] decompressStream(Uri fileUri) throws Exception {
            String filePath = fileUri.getPath();
            File image = new File(filePath);
            FileInputStream data = new FileInputStream(image);
            GZIPInputStream gis;
            try {
                // The GZIPInputStream constructor reads and checks the gzip header, so a non-gzip
                // file fails here and the file stream is closed before rethrowing.
                gis = new GZIPInputStream(data);
            } catch (IOException e) {
                data.close();
                throw e;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int len;
            while ((len = gis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            gis.close();
            data.close();
            return bos.toByteArray();
        }
    }

}
