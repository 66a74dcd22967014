package com.zalvono.dsphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import com.zalvono.dsphoto.item.DrawerItem;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Downloads from the server's albums: into the device's gallery (its media store), and into the
 * offline albums that the app shows without a server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/download"));
    private final Device device = new Device();
    private final UserSteps user = new UserSteps(host);

    @Test
    public void aPhotoAndAVideoAreSavedToTheGallery() throws Exception {
        byte[] clip = video("Family/clip.mp4");
        user.logIn(server);
        openFamily();
        user.select("kids", "clip");
        user.actionMenu(R.id.menu_download_to_gallery);

        assertTrue(host.awaitToast("Saved to the device."));
        assertArrayEquals(clip, saved("clip.mp4"));
        // The settings' optimized quality: the large image, not the original.
        assertFalse(new File(server.root(), "Family/kids.jpg").length() == saved("kids.jpg").length);
        assertTrue(requests("SYNO.PhotoStation.Thumb", "get").stream().anyMatch(r -> "large".equals(r.params.get("size"))));
        assertEquals(0, requests("SYNO.PhotoStation.Download", "getphoto").size());
    }

    @Test
    public void theOriginalIsSavedWhenTheSettingsAskForIt() throws Exception {
        user.logIn(server);
        user.setting("download_quality", "Original");
        openFamily();
        user.select("kids");
        user.actionMenu(R.id.menu_download_to_gallery);

        assertTrue(host.awaitToast("Saved to the device."));
        assertArrayEquals(Files.readAllBytes(new File(server.root(), "Family/kids.jpg").toPath()), saved("kids.jpg"));
        assertEquals(1, requests("SYNO.PhotoStation.Download", "getphoto").size());
    }

    @Test
    public void aFailedDownloadSaysSoAndSavesNothing() throws Exception {
        user.logIn(server);
        openFamily();
        user.select("kids");
        server.server().stop();
        user.actionMenu(R.id.menu_download_to_gallery);

        assertTrue(host.awaitToast("Download failed."));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void offlineAlbumsOpenWithoutTheServer() throws Exception {
        byte[] clip = video("Family/clip.mp4");
        user.logIn(server);
        openFamily();
        user.select("kids", "clip");
        user.actionMenu(R.id.menu_download_to_offline);
        assertTrue(device.notifications().toString(), device.awaitNotification(host, "Photo Client: Download complete"));
        // The notification's tap opens the offline albums.
        device.tapNotification("Download complete");
        host.settle();
        assertTrue(host.text(), host.awaitText("Offline albums", "Family").contains("Offline albums"));

        // A whole album: every item is selected for it.
        user.drawer(DrawerItem.DrawerAction.ALBUM);
        host.awaitText("Holidays");
        user.open("Holidays");
        host.awaitText("beach", "sunset");
        user.menu(R.id.menu_download_album_to_offline);
        user.actionMenu(R.id.menu_download_to_offline);
        user.drawer(DrawerItem.DrawerAction.OFFLINE_ALBUM);
        String shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, shown.contains("Family") && shown.contains("Holidays"));

        // Without the server they open, and their photos too; the video plays from the device.
        server.server().stop();
        user.open("Family");
        host.awaitText("kids", "clip");
        user.open("clip");
        assertTrue(((ViewPager) host.view(R.id.g_thumb_large)).getChildAt(0).findViewById(R.id.ibtn_play).performClick());
        host.settle();
        Intent play = host.outside().get(host.outside().size() - 1);
        assertEquals("video/*", play.getType());
        assertArrayEquals(clip, Files.readAllBytes(new File(play.getData().getPath()).toPath()));
        host.back();
        host.back();
        user.open("Holidays");
        shown = host.awaitText("beach", "sunset");
        assertTrue(shown, shown.contains("beach") && shown.contains("sunset"));
        user.open("beach");
        assertTrue(host.top() instanceof PhotoActivity);
        host.back();

        // A deleted offline photo leaves the album and the device (its small and large image).
        int files = offlineFiles(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        user.select("sunset");
        user.actionMenu(R.id.menu_delete);
        host.click(android.R.id.button1);
        host.awaitProgress();
        assertFalse(host.text(), host.text().contains("sunset"));
        assertEquals(files - 2, offlineFiles(RuntimeEnvironment.getApplication().getExternalFilesDir(null)));

        // Logged out, the login screen's offline link opens them too.
        host.back();
        host.logOut();
        assertTrue(host.top() instanceof LoginActivity);
        host.click(R.id.login_offline);
        shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, host.top() instanceof AlbumListActivity && shown.contains("Holidays"));
    }

    // ---- what the user does and what the device holds ----

    /** Opens Family and shows it as a list, where photos show their titles. */
    private void openFamily() throws InterruptedException {
        user.open("Family");
        user.menu(R.id.menu_list11);
        host.awaitText("kids");
    }

    /**
     * The bytes of the file that the app saved in the device's Download/DSphoto folder under the
     * name (a video's name gets its extension once more: the server's name keeps its own).
     */
    private byte[] saved(String name) throws Exception {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?",
                new String[] {"Download/DSphoto/", name + "%"}, null)) {
            assertTrue(name + " saved", c.moveToFirst());
            return Files.readAllBytes(new File(c.getString(0)).toPath());
        }
    }

    /** The number of files in the folder and its sub-folders. */
    private static int offlineFiles(File dir) {
        int count = 0;
        for (File f : dir.listFiles()) {
            count += f.isDirectory() ? offlineFiles(f) : 1;
        }
        return count;
    }

    /** An MP4 file on the server (only its first box: nothing here plays it). */
    private byte[] video(String path) throws Exception {
        byte[] bytes = new byte[5000];
        System.arraycopy(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, bytes, 0, 12);
        Files.write(new File(server.root(), path).toPath(), bytes);
        return bytes;
    }

    /** The requests of that API method that the server received. */
    private List<PhotoStubServer.Received> requests(String api, String method) {
        return server.server().received().stream()
                .filter(r -> r.api.equals(api) && r.method.equals(method)).collect(Collectors.toList());
    }
}
