/*
 * Login and session tests run the app through AppHost against two stub servers, the rule
 * constructed with true serving HTTPS with a self-signed certificate. The certificate tests
 * compare the trust dialog's text with a fingerprint that fingerprint() computes on its own, by
 * doing a TLS handshake with the stub. They then press the dialog's positive or negative button
 * and check whether the album list follows. The expiry test invalidates the server's sessions and
 * polls the connection manager's session id until it changes. openAlbum and find tap an album by
 * locating its title in the view tree.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.photostub.PhotoStubServer;
import com.zalvono.sylib.syhttp3.TrustAllCertsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/** Keeping a session with the server: over HTTPS with a self-signed certificate, and after it expires. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Used by the certificate tests; the plain server below is used for session expiry.
     */
    @Rule
    public final PhotoServer https = new PhotoServer(true);
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/session"));

    @Test
    public void httpsLoginAsksOnceToTrustTheCertificate() throws Exception {
        host.toLoginScreen();
        // The trailing true asks for HTTPS, as the checked cb_https after logout confirms.
        host.logIn(https.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, true);
        // The pending certificate question keeps the login screen on top.
        assertTrue(host.top() instanceof LoginActivity);
        String shown = host.text();
        assertTrue(shown, shown.contains("The server certificate has changed")
                && shown.contains(fingerprint(https.server().getPort())));

        // Trusting it logs in.
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        // Settling after the click lets the trusted login go on to the album list.
        host.settle();
        assertTrue(host.text(), host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, shown.contains("Family") && shown.contains("Holidays"));

        // After logging out the login screen has the server filled in (not the password); logging
        // in again does not ask.
        host.logOut();
        assertTrue(host.top() instanceof LoginActivity);
        // Server address, account and the HTTPS choice are remembered; the password has to be
        // typed again.
        assertEquals(https.address(), ((TextView) host.view(R.id.et_ip_address)).getText().toString());
        assertEquals(PhotoServer.ADMIN, ((TextView) host.view(R.id.et_account)).getText().toString());
        assertTrue(((CheckBox) host.view(R.id.cb_https)).isChecked());
        host.type(R.id.et_password, PhotoServer.ADMIN_PASS);
        host.click(R.id.btn_login);
        // No dialog comes up this time, so the earlier trust was kept.
        assertTrue(host.text(), host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, shown.contains("Family") && shown.contains("Holidays"));
    }

    @Test
    public void anUntrustedOrReplacedCertificateIsNotUsed() throws Exception {
        host.toLoginScreen();
        host.logIn(https.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, true);
        // Cancel: no login, and the next try asks again.
        ((Button) host.dialog().findViewById(android.R.id.button2)).performClick();
        // button2 is the dialog's negative button, so the certificate is refused.
        host.settle();
        assertNull(host.dialog());
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(Common.isLogin(host.top()));
        // A second try shows the same fingerprint again, because refusing stored nothing.
        host.click(R.id.btn_login);
        String trusted = fingerprint(https.server().getPort());
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof LoginActivity);
        assertTrue(host.text(), host.text().contains(trusted));
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);

        // Another certificate on the same host is asked about, with its own fingerprint.
        PhotoStubServer other = PhotoStubServer.start(https.root(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS,
                PhotoServer.USER, PhotoServer.USER_PASS, true);
        // The finally block stops the second server even when an assertion fails.
        try {
            host.logOut();
            host.logIn(other.getBaseAddress(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, true);
            // The new server's different certificate brings a fresh question that does not show
            // the trusted fingerprint.
            String shown = host.text();
            assertTrue(shown, shown.contains("The server certificate has changed")
                    && shown.contains(fingerprint(other.getPort())) && !shown.contains(trusted));
            assertFalse(Common.isLogin(host.top()));
        } finally {
            other.stop();
        }
    }

    @Test
    public void anExpiredSessionLogsInAgainAndTheAlbumOpens() throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof AlbumListActivity);
        host.awaitText("Family", "Holidays");
        // The connection manager is a singleton holding the current session id; expiring the
        // sessions on the stub leaves the app still holding the old id.
        AbsConnectionManager cm = AbsConnectionManager.getInstance();
        String expired = cm.getSessionId();
        server.server().expireSessions();

        // Opening an album meets the expired session: the album stays empty while the app logs in
        // again behind the screen, with no dialog.
        openAlbum("Family");
        // Polls for at most about 30 seconds (120 × 250 ms) until the id differs, settling the
        // host each time.
        for (int i = 0; i < 120 && expired.equals(cm.getSessionId()); i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertNotEquals(expired, cm.getSessionId());
        assertTrue(host.top() instanceof AlbumListActivity);
        assertNull(host.dialog());
        assertTrue(Common.isLogin(host.top()));
        // Opening it again shows its content, under the new session the server gave.
        host.back();
        openAlbum("Family");
        String shown = host.awaitText("Birthday");
        assertTrue(shown, shown.contains("Birthday"));
    }

    /** Taps the album with the given title in the list on screen. */
    private void openAlbum(String title) {
        // If no view shows the title, find returns null and the loop below throws a
        // NullPointerException.
        View item = find(host.top().getWindow().getDecorView(), title);
        // Climbs to the direct child of the RecyclerView, which is the row that handles the click.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        assertTrue(item.performClick());
        host.settle();
    }

    /**
     * Depth-first search in child order, so the first matching TextView wins; contentEquals
     * compares the characters of any CharSequence text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** SHA-256 of the certificate the server presents, as the dialog shows it. */
    private static String fingerprint(int port) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // The trust-all manager lets the handshake succeed against the self-signed certificate.
        context.init(null, new TrustManager[]{TrustAllCertsManager.getInstance()}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            // The first peer certificate is the server's own.
            Certificate cert = socket.getSession().getPeerCertificates()[0];
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())) {
                // Prints uppercase hex pairs joined by colons; b & 0xff turns a negative byte into
                // 0–255, so bytes 0x0A and -1 give "0A:FF".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        }
    }
}
