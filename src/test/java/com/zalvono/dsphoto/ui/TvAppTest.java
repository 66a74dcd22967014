package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.login.LoginActivity;
import com.zalvono.dsphoto.ui.main.MainActivity;
import com.zalvono.dsphoto.ui.welcome.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Android TV version, started from the TV launcher, logging in to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvAppTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    /** The TV launcher starts the app's LEANBACK_LAUNCHER activity. */
    static Activity launchTv(AppHost host) {
        return host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** From the welcome screen: log in, type the address, account and password, log in. */
    static Activity logIn(AppHost host, String address, String account, String password) throws InterruptedException {
        host.click(R.id.login);
        host.type(R.id.address, address);
        host.type(R.id.account, account);
        host.type(R.id.password, password);
        host.click(R.id.login);
        return host.awaitAnswer(LoginActivity.class);
    }

    /** Clicks what shows the text (a card, a row, a button, a guided step's action). */
    static Activity click(AppHost host, String text) throws InterruptedException {
        return click(host, 0, text);
    }

    /** Clicks what shows the text inside the view of the id (0: anywhere on the screen). */
    static Activity click(AppHost host, int in, String text) throws InterruptedException {
        host.awaitText(text);
        View root = in == 0 ? host.top().getWindow().getDecorView() : host.top().findViewById(in);
        View v = find(root, text);
        if (v == null) {
            // A list shows only the rows that fit: move down it as the D-pad does.
            scrollDown(root, 0);
            host.settle();
            v = find(root, text);
        }
        if (v == null) {
            throw new IllegalStateException("Nothing to click shows " + text);
        }
        // The D-pad moves the focus there (which selects a header or a card), then the centre key clicks.
        v.requestFocus();
        host.settle();
        v.performClick();
        return host.settle();
    }

    /** Moves each list (of the id, or any) to its end. */
    static void scrollDown(View v, int id) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && (id == 0 || v.getId() == id)) {
            ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollDown(((ViewGroup) v).getChildAt(i), id);
            }
        }
    }

    /** The clickable view that shows the text (a text view or the row or card around it). */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners()) {
                    return c;
                }
            }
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

    @Test
    public void logsInFromTheWelcomeScreenAndBrowsesTheServersRows() throws Exception {
        Files.write(server.server().getDataFile().toPath(),
                "{\"categories\":[{\"id\":\"category_1\",\"name\":\"Trips\",\"items\":[]}]}".getBytes(StandardCharsets.UTF_8));
        server.restart();
        assertTrue(launchTv(host) instanceof WelcomeActivity);
        assertTrue(logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS) instanceof MainActivity);
        String shown = host.awaitText("Family", "Holidays", "Trips");
        assertTrue(shown, shown.contains("Settings") && shown.contains("Albums") && shown.contains("Smart albums")
                && shown.contains("Trips") && shown.contains("Family") && shown.contains("Holidays"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        launchTv(host);
        assertTrue(logIn(host, server.address(), PhotoServer.ADMIN, "wrong") instanceof LoginActivity);
        String message = host.top().getString(R.string.error_login_account);
        assertTrue(host.awaitText(message).contains(message));
    }

    /** A login is remembered: the next start logs in to that server again by itself. */
    @Test
    public void theNextStartLogsInAgainFromTheLoginHistory() throws Exception {
        launchTv(host);
        logIn(host, server.address(), PhotoServer.USER, PhotoServer.USER_PASS);
        AppHost next = new AppHost(new File("target/screens/tv-test"));
        launchTv(next);
        assertTrue(next.awaitAnswer(WelcomeActivity.class) instanceof MainActivity);
        assertTrue(next.awaitText("Family").contains("Holidays"));
        assertEquals(2, server.server().received().stream().filter(r -> "login".equals(r.method)
                && PhotoServer.USER.equals(r.params.get("username"))).count());
    }
}
