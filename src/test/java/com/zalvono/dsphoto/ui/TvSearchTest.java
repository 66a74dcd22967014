/*
 * Searches the TV library for "sun" twice. The first search runs from the browse screen: the
 * server gets no albums parameter, and hits from several albums show. The second runs after
 * Holidays is opened: an albums parameter is sent, and only that album's items show. search drives
 * the search screen, card looks for a result card by title, and lastSearch reads the keyword
 * request the server recorded last.
 */
package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.search.SearchActivity;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The TV search: in the whole library, and inside one album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvSearchTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    /** Moves to the search bar (voice search, which starts first, has no recognizer here), types the keyword and searches. */
    private void search(String keyword) throws InterruptedException {
        assertTrue(host.click(R.id.orb_search) instanceof SearchActivity);
        EditText bar = host.top().findViewById(R.id.lb_search_text_editor);
        bar.requestFocus();
        // Setting the text and then sending IME_ACTION_SEARCH submits the query as the keyboard's
        // search key would.
        bar.setText(keyword);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The photo section title showing means results came back; the extra half second of idling
        // comes before any card is looked up.
        host.awaitText(host.top().getString(R.string.photo_section_title));
        host.idle(500);
    }

    private View card(String title) {
        View root = host.top().getWindow().getDecorView();
        // findItem matches a view by its BrowseableItem tag title and skips placeholder items. If
        // the card is still absent after every list is moved to its end, null is returned, which
        // the test reads as not found.
        View card = TvMediaTest.findItem(root, title);
        if (card == null) {
            // The rows further down (videos): the D-pad moves there.
            TvAppTest.scrollDown(root, 0);
            host.settle();
            card = TvMediaTest.findItem(root, title);
        }
        return card;
    }

    private PhotoStubServer.Received lastSearch() {
        // Only requests carrying a keyword count. With none recorded, lists.get(-1) throws an
        // IndexOutOfBoundsException.
        List<PhotoStubServer.Received> lists = server.server().received().stream()
                .filter(r -> r.params.containsKey("keyword")).collect(Collectors.toList());
        return lists.get(lists.size() - 1);
    }

    @Test
    public void findsTheServersAlbumsPhotosAndVideosAndInsideAnAlbumOnlyItsOwn() throws Exception {
        // The extra files give "sun" one hit of each kind: the album Sunday, the photo sunny, and
        // the video sun-dance in Holidays. sunset is already there, and beach is the photo that
        // must not match.
        server.photo("Family/sunny.jpg", Color.YELLOW);
        server.photo("Sunday/pic.jpg", Color.RED);
        // The file holds only a few text bytes; this test checks its name and where it is, not its
        // playback.
        Files.write(new File(server.root(), "Holidays/sun-dance.mp4").toPath(), "video".getBytes());
        TvAppTest.launchTv(host);
        TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        host.awaitText("Holidays");

        search("sun");
        assertEquals("sun", lastSearch().params.get("keyword"));
        assertNull(lastSearch().params.get("albums"));
        for (String hit : new String[]{"Sunday", "sunset", "sunny", "sun-dance"}) {
            assertNotNull(hit, card(hit));
        }
        assertNull(card("beach"));

        // Going back to the browse screen and opening Holidays makes the second search run inside
        // that album.
        host.back();
        TvAppTest.click(host, "Holidays");
        host.awaitText("Holidays");
        search("sun");
        assertNotNull(lastSearch().params.get("albums"));
        assertNotNull(card("sunset"));
        assertNotNull(card("sun-dance"));
        // sunny and Sunday sit outside Holidays, so the album search must not show them.
        assertNull(card("sunny"));
        assertNull(card("Sunday"));
    }
}
