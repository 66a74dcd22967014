package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The albums that the server makes up rather than holds as folders: smart albums, the people,
 * places and general tags, and the portfolio's categories, each opened from the album list's
 * drawer as a user does, against the stand-in server whose data file holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualAlbumTest {
    /**
     * Ann is on two photos of Family, Bob on one; the beach is at the seaside; two photos are of
     * a party. Two smart albums: the photos rated 4 or more, and those that name a cake.
     * The category Showcase holds the album Holidays, the smart album Cakes and the tag party.
     */
    private static final String DATA = "{"
            + "\"meta\":{\"Holidays/sunset.jpg\":{\"rating\":5},\"Family/kids.jpg\":{\"rating\":4}},"
            + "\"tags\":[{\"id\":\"tag_1\",\"type\":\"people\",\"name\":\"Ann\"},"
            + "{\"id\":\"tag_2\",\"type\":\"geo\",\"name\":\"Seaside\",\"lat\":\"25.0\",\"lng\":\"121.5\"},"
            + "{\"id\":\"tag_3\",\"type\":\"desc\",\"name\":\"party\"},"
            + "{\"id\":\"tag_4\",\"type\":\"people\",\"name\":\"Bob\"}],"
            + "\"item_tags\":{\"Family/kids.jpg\":[\"tag_1\",\"tag_3\"],"
            + "\"Family/Birthday/cake.jpg\":[\"tag_1\",\"tag_3\",\"tag_4\"],\"Holidays/beach.jpg\":[\"tag_2\"]},"
            + "\"smart_albums\":[{\"id\":\"smart_1\",\"name\":\"Best\",\"min_rating\":4},"
            + "{\"id\":\"smart_2\",\"name\":\"Cakes\",\"keyword\":\"cake\"}],"
            + "\"categories\":[{\"id\":\"category_1\",\"name\":\"Showcase\","
            + "\"items\":[\"album_486f6c6964617973\",\"smart_2\",\"tag_3\"]}],"
            + "\"next_id\":10";

    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/virtual"));
    private final AlbumScreen screen = new AlbumScreen(host, server);

    @Test
    public void smartAlbumOpensWithItsPhotosAndAPhotoInTheViewer() throws Exception {
        screen.seed(DATA + "}");
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.drawer("Smart albums");
        // The server's smart albums, then the virtual tag albums it offers.
        screen.awaitTitles("Best", "Cakes", "People", "Locations", "Tags");

        screen.open("Best");
        screen.awaitTitles("kids", "sunset");
        screen.open("sunset");
        assertTrue(host.top() instanceof PhotoActivity);
        String shown = host.awaitText("sunset", "2 / 2");
        assertTrue(shown, shown.contains("sunset") && shown.contains("2 / 2"));
    }

    @Test
    public void peoplePlacesAndGeneralTagsListTheirTagsAndATagOpensWithItsPhotos() throws Exception {
        screen.seed(DATA + "}");
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.drawer("Smart albums");
        screen.awaitTitles("Best", "Cakes", "People", "Locations", "Tags");

        screen.open("People");
        screen.awaitTitles("Ann", "Bob");
        screen.open("Bob");
        screen.awaitTitles("cake");
        host.back();
        screen.open("Ann");
        screen.awaitTitles("cake", "kids");
        host.back();
        host.back();

        screen.open("Locations");
        screen.awaitTitles("Seaside");
        screen.open("Seaside");
        screen.awaitTitles("beach");
        host.back();
        host.back();

        screen.open("Tags");
        screen.awaitTitles("party");
        screen.open("party");
        screen.awaitTitles("cake", "kids");
    }

    @Test
    public void portfolioListsTheCategoryWhoseAlbumSmartAlbumAndTagEachOpen() throws Exception {
        screen.seed(DATA + "}");
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays");
        // The drawer's portfolio section lists the server's categories.
        screen.drawer("Showcase");
        assertEquals(host.top().getString(R.string.str_portfolio), toolbarTitle());
        screen.awaitTitles("Holidays", "Cakes", "party");

        screen.open("Holidays");
        screen.awaitTitles("beach", "sunset");
        host.back();
        screen.open("Cakes");
        screen.awaitTitles("cake");
        host.back();
        screen.open("party");
        screen.awaitTitles("cake", "kids");
    }

    @Test
    public void aHomeCategoryIsTheStartView() throws Exception {
        screen.seed(DATA + ",\"home_category\":\"category_1\"}");
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Holidays", "Cakes", "party");
        assertEquals(host.top().getString(R.string.str_portfolio), toolbarTitle());
        // The drawer's album entry still leads to the albums.
        screen.drawer("Albums");
        screen.awaitTitles("Family", "Holidays");
    }

    private CharSequence toolbarTitle() {
        return ((Toolbar) host.top().findViewById(R.id.toolbar)).getTitle();
    }
}
