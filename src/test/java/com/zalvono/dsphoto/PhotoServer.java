package com.zalvono.dsphoto;

import com.zalvono.photostub.PhotoStubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The stand-in photo server on 127.0.0.1 for a test, on a folder of two albums (one with a
 * sub-album) of real JPEG photos. Accounts: admin/secret and alice/pw.
 */
public class PhotoServer extends ExternalResource {
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASS = "secret";
    public static final String USER = "alice";
    public static final String USER_PASS = "pw";

    private final boolean mHttps;
    private final boolean mCgi;
    private final TemporaryFolder mFolder = new TemporaryFolder();
    private PhotoStubServer mServer;

    public PhotoServer() {
        this(false);
    }

    public PhotoServer(boolean https) {
        this(https, false);
    }

    /** With cgi, an older server: the /photo/mApp/* pages and no web API. */
    public PhotoServer(boolean https, boolean cgi) {
        mHttps = https;
        mCgi = cgi;
    }

    @Override
    protected void before() throws Throwable {
        mFolder.create();
        photo("Holidays/beach.jpg", Color.BLUE);
        photo("Holidays/sunset.jpg", Color.ORANGE);
        photo("Family/kids.jpg", Color.GREEN);
        photo("Family/Birthday/cake.jpg", Color.MAGENTA);
        mServer = PhotoStubServer.start(root(), ADMIN, ADMIN_PASS, USER, USER_PASS, mHttps, 0, mCgi);
    }

    @Override
    protected void after() {
        mServer.stop();
        mFolder.delete();
    }

    public File root() {
        return mFolder.getRoot();
    }

    public PhotoStubServer server() {
        return mServer;
    }

    /**
     * Stops the server and starts it again on the same folder, as a NAS restarts: it reads its
     * data file anew (what the app can't set, e.g. smart albums or an album's password, is written
     * there first). Sessions end; the port changes.
     */
    public void restart() throws IOException {
        mServer.stop();
        mServer = PhotoStubServer.start(root(), ADMIN, ADMIN_PASS, USER, USER_PASS, mHttps, 0, mCgi);
    }

    /** The address as a user types it: 127.0.0.1:port. */
    public String address() {
        return mServer.getBaseAddress();
    }

    /** The latest request of that API method the server received, or null. */
    public PhotoStubServer.Received last(String api, String method) {
        PhotoStubServer.Received found = null;
        for (PhotoStubServer.Received r : mServer.received()) {
            if (r.api.equals(api) && r.method.equals(method)) {
                found = r;
            }
        }
        return found;
    }

    /** Writes a JPEG photo at path (relative to the root), making its folders. */
    public File photo(String path, Color color) throws IOException {
        File file = new File(root(), path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.WHITE);
        g.fillOval(220, 140, 200, 200);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
