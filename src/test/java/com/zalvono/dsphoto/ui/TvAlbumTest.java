/*
 * Runs the TV interface, under a television screen configuration, against a PhotoServer, using
 * TvAppTest's helpers to launch, log in and click. It then checks what the app asked for by
 * reading the server's recorded SYNO.PhotoStation.Album list requests: paging offset, one more
 * request on refresh, sort fields, the sub-album's id and the password. albumLists filters the
 * recorded requests, and lastAlbumList takes the final one as the latest load. typeIntoStep, with
 * findEditText, fills the text field of a guided step.
 */
package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.leanback.widget.VerticalGridView;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.main.MainActivity;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The TV album grid: albums and sub-albums, paging, refresh, sort and a password album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvAlbumTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    private List<PhotoStubServer.Received> albumLists() {
        return server.server().received().stream().filter(r -> "SYNO.PhotoStation.Album".equals(r.api)
                && "list".equals(r.method)).collect(Collectors.toList());
    }

    private PhotoStubServer.Received lastAlbumList() {
        List<PhotoStubServer.Received> lists = albumLists();
        // Throws if no album list request has been recorded yet, so callers use it only after an
        // album has opened.
        return lists.get(lists.size() - 1);
    }

    /** Types into the editable action of the guided step on screen, as with the TV's keyboard. */
    static void typeIntoStep(AppHost host, String text) {
        // Takes the first EditText met in a depth-first search of the whole window.
        EditText field = findEditText(host.top().getWindow().getDecorView());
        ((View) field.getParent()).performClick();
        field.setText(text);
        // Sends the keyboard's Next action, which commits the typed text to the step as the TV
        // keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        host.settle();
    }

    /**
     * Walks children in order and returns null when the tree holds no EditText; typeIntoStep would
     * then fail on getParent.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensAlbumsAndSubAlbumsPagesRefreshesAndSorts() throws Exception {
        File kids = new File(server.root(), "Family/kids.jpg");
        // 125 copies plus the album's other items exceed one page, so a second page is loaded; the
        // first starts at offset 0 and the second at 120.
        for (int i = 0; i < 125; i++) {
            Files.copy(kids.toPath(), new File(server.root(), String.format("Family/kid%03d.jpg", i)).toPath());
        }
        TvAppTest.launchTv(host);
        assertTrue(TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS) instanceof MainActivity);
        TvAppTest.click(host, "Family");
        assertTrue(host.awaitText("Birthday").contains("Birthday"));
        assertEquals("0", lastAlbumList().params.get("offset"));

        // Moving to the last cards of the first page loads the next one.
        VerticalGridView grid = host.top().findViewById(R.id.browse_grid);
        // Selecting the grid's last card is what makes the app ask for the next page.
        grid.setSelectedPosition(grid.getAdapter().getItemCount() - 1);
        // Polls up to 40 times 250 ms, about 10 s, until the newest list request carries offset
        // 120; the assertion after it reports a timeout.
        for (int i = 0; i < 40 && !"120".equals(lastAlbumList().params.get("offset")); i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals("120", lastAlbumList().params.get("offset"));

        // The count before refresh is taken so that the refresh can be shown to send exactly one
        // more list request.
        int lists = albumLists().size();
        host.click(R.id.orb_refresh);
        host.awaitText("Birthday");
        assertEquals(lists + 1, albumLists().size());

        // Sort by name: the guided step stores it, and the grid loads again sorted so.
        assertTrue(host.click(R.id.orb_sort) instanceof GuidedStepActivity);
        TvAppTest.click(host, "Name");
        TvAppTest.click(host, "Descending");
        host.back();
        host.awaitText("Birthday");
        assertEquals("filename", lastAlbumList().params.get("sort_by"));
        assertEquals("desc", lastAlbumList().params.get("sort_direction"));

        // The parent album's id is kept so that the loop below can wait for a list request with a
        // different id, which is the sub-album's.
        String family = lastAlbumList().params.get("id");
        TvAppTest.click(host, "Birthday");
        for (int i = 0; i < 40 && family.equals(lastAlbumList().params.get("id")); i++) {
            Thread.sleep(250);
            host.settle();
        }
        // The sub-album: its id names the path under the album.
        String birthday = lastAlbumList().params.get("id");
        assertTrue(birthday, !birthday.equals(family) && birthday.startsWith(family));
    }

    @Test
    public void aPasswordAlbumOpensOnlyWithItsPassword() throws Exception {
        server.photo("Secret/hidden.jpg", java.awt.Color.BLACK);
        // Overwrites the server's data file to mark Secret as a password album with this password;
        // the restart makes the server read the new data.
        Files.write(server.server().getDataFile().toPath(),
                "{\"meta\":{\"Secret\":{\"type\":\"password\",\"password\":\"opensesame\"}}}".getBytes(StandardCharsets.UTF_8));
        server.restart();
        TvAppTest.launchTv(host);
        // Logs in as the ordinary user, for whom the album's password applies.
        TvAppTest.logIn(host, server.address(), PhotoServer.USER, PhotoServer.USER_PASS);
        TvAppTest.click(host, "Secret");
        // Opening Secret starts a guided step that asks for the password instead of showing the
        // album.
        assertTrue(host.awaitAnswer(MainActivity.class) instanceof GuidedStepActivity);
        typeIntoStep(host, "guess");
        TvAppTest.click(host, host.top().getString(android.R.string.ok));
        // A wrong password is refused: the step asks again.
        assertTrue(host.awaitAnswer(MainActivity.class) instanceof GuidedStepActivity);
        // The typed password travels as the list request's password parameter.
        assertEquals("guess", lastAlbumList().params.get("password"));

        typeIntoStep(host, "opensesame");
        TvAppTest.click(host, host.top().getString(android.R.string.ok));
        assertTrue(host.awaitAnswer(MainActivity.class) instanceof MainActivity);
        assertEquals("opensesame", lastAlbumList().params.get("password"));
        // After the right password, no unknown error text appears on screen.
        assertFalse(host.text().contains(host.top().getString(R.string.unknown_error)));
    }
}
