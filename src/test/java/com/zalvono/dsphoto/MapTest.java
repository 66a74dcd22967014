package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Maps, as a user reaches them: an album's map from its View menu, with its geotagged photos
 * grouped by place; a group's photos and a single photo from the map; a photo's location from the
 * lightbox. The host has Play services' maps module (HostMap); the photos carry their positions in
 * their EXIF, as a camera with GPS writes them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/map"));
    private final AlbumScreen screen = new AlbumScreen(host, server);

    @Test
    public void albumMapGroupsPhotosByPlaceAndOpensAGroupOrAPhoto() throws Exception {
        geoPhoto("Travel/eiffel.jpg", Color.RED, 48.8583, 2.2944);
        geoPhoto("Travel/louvre.jpg", Color.YELLOW, 48.8606, 2.3376);
        geoPhoto("Travel/tower.jpg", Color.CYAN, 35.6586, 139.7454);
        server.photo("Travel/home.jpg", Color.GRAY);
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.open("Travel");
        host.awaitText("eiffel", "home");

        assertTrue(screen.menu(R.id.menu_map11));
        assertTrue(host.top() instanceof AlbumMapActivity);
        List<HostMap.Pin> pins = awaitPins(2);
        PhotoStubServer.Received list = server.last("SYNO.PhotoStation.Photo", "list");
        assertEquals("true", list.params.get("gps"));
        // Paris's two photos are one group, Tokyo's one photo another; the photo without a position
        // has none.
        HostMap.Pin paris = pins.get(0);
        HostMap.Pin tokyo = pins.get(1);
        assertEquals(48.86, paris.position().latitude, 0.01);
        assertEquals(2.3, paris.position().longitude, 0.1);
        assertEquals(139.7454, tokyo.position().longitude, 1e-4);

        // A group's window counts its photos; tapping the window lists them.
        map().tap(paris);
        assertEquals("2 photos", windowTitle());
        map().tapInfoWindow();
        host.settle();
        assertTrue(host.top() instanceof MapPhotosActivity);
        String shown = host.awaitText("eiffel", "louvre");
        assertFalse(shown, shown.contains("tower") || shown.contains("home"));
        // A photo of the group opens in the viewer among the group's photos only.
        screen.open("louvre");
        assertTrue(host.top() instanceof PhotoActivity);
        // (the group's order is the server's: by the photos' taken dates)
        String viewer = host.awaitText("louvre\n", " / 2");
        assertTrue(viewer, viewer.contains("louvre\n1 / 2") || viewer.contains("louvre\n2 / 2"));
        host.back();

        // A single photo's window shows its title, and tapping it opens the photo.
        host.back();
        assertTrue(host.top() instanceof AlbumMapActivity);
        map().tap(tokyo);
        assertEquals("tower", windowTitle());
        map().tapInfoWindow();
        host.settle();
        assertTrue(host.top() instanceof PhotoActivity);
        // The viewer shows that photo.
        assertTrue(host.awaitText("tower\n1 / 1").contains("tower\n1 / 1"));
    }

    @Test
    public void albumWithoutGeotaggedPhotosShowsNoMarkerUntilRefreshedAndAFailedLoadSaysSo() throws Exception {
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.open("Family");
        host.awaitText("Birthday", "kids");

        assertTrue(screen.menu(R.id.menu_map11));
        awaitRequest("SYNO.PhotoStation.Photo", "list");
        Thread.sleep(500);
        host.idle(2000);
        assertTrue(host.top() instanceof AlbumMapActivity);
        assertEquals(0, map().pins().size());

        // A photo with a position added on the server shows after a refresh, the map centred on it.
        geoPhoto("Family/park.jpg", Color.GREEN, 51.5081, -0.0759);
        assertTrue(screen.menu(R.id.menu_refresh));
        List<HostMap.Pin> pins = awaitPins(1);
        assertEquals(-0.0759, pins.get(0).position().longitude, 1e-4);
        assertEquals(pins.get(0).position(), map().camera().target);

        // With the server gone, the map says that the album could not load, and closes.
        host.back();
        server.server().stop();
        assertTrue(screen.menu(R.id.menu_map11));
        assertTrue(host.awaitToast(host.top().getString(R.string.album_load_fail)));
        assertTrue(host.top() instanceof AlbumListActivity);
    }

    @Test
    public void aPhotosLocationInTheLightboxOpensItsMap() throws Exception {
        geoPhoto("Travel/eiffel.jpg", Color.RED, 48.8583, 2.2944);
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.open("Travel");
        host.awaitText("eiffel");
        screen.open("eiffel");
        assertTrue(host.top() instanceof PhotoActivity);
        host.awaitText("1 / 1");

        // The lightbox shows where the photo was taken, with a red marker on its small map.
        assertTrue(screen.menu(R.id.menu_info));
        assertTrue(host.awaitText("(48.858, 2.294)").contains("(48.858, 2.294)"));
        List<HostMap.Pin> pins = awaitPins(1);
        assertEquals(48.8583, pins.get(0).position().latitude, 1e-4);
        assertEquals(BitmapDescriptorFactory.HUE_RED, pins.get(0).hue(), 0);

        host.click(R.id.iv_map);
        assertTrue(host.top() instanceof PhotoMapActivity);
        assertEquals("(48.858, 2.294)", host.top().getTitle().toString());
        pins = awaitPins(1);
        assertEquals(48.8583, pins.get(0).position().latitude, 1e-4);
        assertEquals(2.2944, pins.get(0).position().longitude, 1e-4);
        assertEquals(16, map().camera().zoom, 0);
        assertEquals(pins.get(0).position(), map().camera().target);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().mapType());
        // The menu switches the map to satellite and back.
        assertTrue(Shadows.shadowOf(host.top()).clickMenuItem(5));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().mapType());
        assertTrue(Shadows.shadowOf(host.top()).clickMenuItem(4));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().mapType());
    }

    @Test
    @Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
    public void aPlaceSetInTheTagEditorShowsOnItsMap() throws Exception {
        geoPhoto("Travel/louvre.jpg", Color.YELLOW, 48.8606, 2.3376);
        screen.seed(("{'next_id': 10, 'tags': [{'id': 'tag_1', 'type': 'geo',"
                + " 'name': 'Eiffel Tower', 'lat': '48.8583', 'lng': '2.2944'}]}").replace('\'', '"'));
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.open("Travel");
        host.awaitText("louvre");
        screen.open("louvre");
        host.awaitText("1 / 1");
        assertTrue(screen.menu(R.id.menu_info));
        assertTrue(host.awaitText("(48.861, 2.338)").contains("(48.861, 2.338)"));

        // The location editor's map shows where the photo was taken, red.
        assertTrue(host.view(R.id.lightbox_edit_tag_geo).performClick());
        host.settle();
        host.awaitProgress();
        Dialog editor = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.edit_tag_entered_tag_name) != null) {
                editor = d;
            }
        }
        assertNotNull("no tag editor", editor);
        HostMap map = HostMap.in(editor.getWindow().getDecorView());
        assertNotNull(map);
        List<HostMap.Pin> pins = map.pins();
        assertEquals(1, pins.size());
        assertEquals(BitmapDescriptorFactory.HUE_RED, pins.get(0).hue(), 0);
        assertEquals(2.3376, pins.get(0).position().longitude, 1e-4);

        // A place that the server knows, typed and done: a blue marker, and the map goes there.
        AutoCompleteTextView place = editor.findViewById(R.id.edit_tag_entered_tag_name);
        place.setText("Eiffel Tower");
        for (int i = 0; i < 120 && place.getAdapter().getCount() == 0; i++) {
            Thread.sleep(250);
            host.settle();
        }
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        pins = map.pins();
        assertEquals(2, pins.size());
        assertEquals(BitmapDescriptorFactory.HUE_RED, pins.get(0).hue(), 0);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, pins.get(1).hue(), 0);
        assertEquals(new LatLng(48.8583, 2.2944), pins.get(1).position());
        assertEquals(pins.get(1).position(), map.camera().target);
        assertEquals(16, map.camera().zoom, 0);
    }

    // ---- what the user sees and does ----

    private HostMap map() {
        HostMap map = HostMap.in(host.top());
        assertNotNull("no map on " + host.top(), map);
        return map;
    }

    /** Waits (up to 30 s) until the map shows that many markers; gives them west to east. */
    private List<HostMap.Pin> awaitPins(int count) throws InterruptedException {
        host.await(() -> HostMap.in(host.top()) != null && map().pins().size() == count);
        List<HostMap.Pin> pins = new ArrayList<>(map().pins());
        assertEquals(count, pins.size());
        pins.sort(Comparator.comparingDouble(p -> p.position().longitude));
        return pins;
    }

    private String windowTitle() {
        View window = map().infoWindow();
        assertNotNull("no info window", window);
        return ((TextView) window.findViewById(R.id.balloon_item_title)).getText().toString();
    }

    /** Waits (up to 30 s) until the server has received a request of that API method. */
    private void awaitRequest(String api, String method) throws InterruptedException {
        host.await(() -> server.last(api, method) != null);
        assertNotNull(server.last(api, method));
    }

    // ---- the server's folder ----

    /** A photo whose EXIF says where it was taken, as a camera with GPS writes it. */
    private void geoPhoto(String path, Color color, double lat, double lng) throws IOException {
        File file = server.photo(path, color);
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tiff);
        t.writeBytes("MM");
        t.writeShort(42);
        t.writeInt(8);
        // IFD0: one entry, where the GPS IFD starts (26).
        t.writeShort(1);
        entry(t, 0x8825, 4, 1, 26);
        t.writeInt(0);
        // GPS IFD: latitude and longitude, each a reference letter and degrees, minutes, seconds.
        t.writeShort(4);
        entry(t, 1, 2, 2, (lat < 0 ? 'S' : 'N') << 24);
        entry(t, 2, 5, 3, 80);
        entry(t, 3, 2, 2, (lng < 0 ? 'W' : 'E') << 24);
        entry(t, 4, 5, 3, 104);
        t.writeInt(0);
        degrees(t, Math.abs(lat));
        degrees(t, Math.abs(lng));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(jpeg, 0, 2);
            out.writeShort(0xFFE1);
            out.writeShort(2 + 6 + tiff.size());
            out.writeBytes("Exif\0\0");
            out.write(tiff.toByteArray());
            out.write(jpeg, 2, jpeg.length - 2);
        }
    }

    private static void entry(DataOutputStream t, int tag, int type, int count, int value) throws IOException {
        t.writeShort(tag);
        t.writeShort(type);
        t.writeInt(count);
        t.writeInt(value);
    }

    private static void degrees(DataOutputStream t, double value) throws IOException {
        int deg = (int) value;
        double minutes = (value - deg) * 60;
        int min = (int) minutes;
        t.writeInt(deg);
        t.writeInt(1);
        t.writeInt(min);
        t.writeInt(1);
        t.writeInt((int) Math.round((minutes - min) * 60 * 1000));
        t.writeInt(1000);
    }
}
