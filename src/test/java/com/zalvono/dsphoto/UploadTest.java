/*
 * Exercises uploads end to end: Device seeds the media store and reports notifications, UserSteps
 * and AppHost drive the screens, and the results are checked as files in the server's album
 * folders. The private helpers follow the picker flow in order: choose opens the picker and waits
 * for it to load, tap clicks cells by title, next passes through the gallery back to the upload
 * screen, and upload starts the transfer. awaitFiles then polls until a folder holds the expected
 * names. Other tests cover a share intent that arrives before login, recreation while shared files
 * are read, the progress screen during a running upload, a vanished album and the 300-item cap.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploading the device's photos and videos: from an album's menu through the picker, and from
 * another app's share, against the stand-in server, whose album folder shows what arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/upload"));
    /**
     * One device fixture for media and notifications, used by every test and helper.
     */
    private final Device device = new Device();
    private final UserSteps user = new UserSteps(host);

    @Test
    public void photosAndAVideoPickedFromTheAlbumMenuLandInTheAlbum() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        device.media().addImage("DCIM/Camera/", "IMG_2.jpg", Color.YELLOW);
        // The huge video added next is 33L << 30 = 35,433,480,192 bytes (33 GiB), just over the
        // limit.
        device.media().addVideo("DCIM/Camera/", "VID_1.mp4", 200_000);
        // Larger than the 32 GB that a server with large-file support takes (a sparse file).
        device.media().addVideo("Movies/", "huge.mp4", 33L << 30);
        user.logIn(server);
        user.open("Family");

        choose(0);
        tap("IMG_1", "IMG_2");
        next();
        upload();
        // Names are compared in String sort order, so uppercase comes first: Birthday, IMG_1.jpg,
        // IMG_2.jpg, then kids.jpg. Birthday and kids.jpg were already in Family.
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "IMG_2.jpg", "kids.jpg");
        // Once Upload is tapped, the upload screen has closed back to the album list.
        assertTrue(host.top() instanceof AlbumListActivity);

        // The notification's tap opens the progress screen with the files.
        assertTrue(device.notifications().toString(), device.awaitNotification(host, "Upload complete: 2 items uploaded."));
        device.tapNotification("Upload complete");
        assertTrue(host.settle() instanceof UploadProgressActivity);
        // Each file appears as its title with 100 on the next line.
        assertTrue(host.text(), host.text().contains("IMG_1\n100") && host.text().contains("IMG_2\n100"));

        host.back();
        // Videos: the over-size one is refused in the picker, the other uploads.
        choose(1);
        // Tapping the oversized video raises a refusal dialog instead of selecting it; its
        // positive button only closes the dialog.
        tap("huge");
        assertTrue(host.text(), host.text().contains("Files larger than 32 GB cannot be uploaded."));
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tap("VID_1");
        next();
        upload();
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "IMG_2.jpg", "VID_1.mp4", "kids.jpg");
        // The stored size equals the 200,000 bytes seeded, so the whole video arrived.
        assertEquals(200_000, new File(server.root(), "Family/VID_1.mp4").length());
    }

    @Test
    public void aShareFromAnotherAppAsksForTheAlbumAndLogsInFirst() throws Exception {
        Uri photo = device.media().addImage("DCIM/Camera/", "IMG_7.jpg", Color.CYAN);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        host.toLoginScreen();
        // Logged out, the share opens the login screen first; logging in then moves straight to
        // UploadActivity.
        assertTrue(host.open(send) instanceof LoginActivity);
        assertTrue(host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof UploadActivity);
        host.awaitProgress();
        // With no album known for a share, the screen asks for one.
        assertTrue(host.text(), host.text().contains("Choose an album"));

        host.click(R.id.tv_choose_upload_album);
        assertTrue(host.top() instanceof UploadChooseAlbum);
        host.awaitText("Holidays");
        // Ticking the album and pressing OK returns to the upload screen, which then names
        // Holidays.
        user.tick("Holidays");
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.text(), host.top() instanceof UploadActivity && host.text().contains("Holidays"));
        upload();
        awaitFiles("Holidays", "IMG_7.jpg", "beach.jpg", "sunset.jpg");
    }

    @Test
    public void sharedFilesAreReadAgainWhenTheScreenTurnsWhileTheyAreRead() throws Exception {
        Uri photo = device.media().addImage("DCIM/Camera/", "IMG_7.jpg", Color.CYAN);
        user.logIn(server);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        // Turned before the read files reach the screen.
        UploadActivity turned = Robolectric.buildActivity(UploadActivity.class, send).create().start().resume().recreate().get();
        // The view is read from the instance returned after recreate, so the count shows whether
        // the shared file still reaches the recreated screen.
        AdapterView<?> files = turned.findViewById(R.id.g_upload);
        host.await(() -> files.getCount() == 1);
        assertEquals(1, files.getCount());
    }

    @Test
    public void theProgressScreenOfARunningUploadFollowsTheService() throws Exception {
        // 60L << 20 is 62,914,560 bytes; the "Uploading" tap below only works while this upload is
        // still running.
        device.media().addVideo("DCIM/Camera/", "VID_2.mp4", 60L << 20);
        user.logIn(server);
        user.open("Holidays");
        choose(1);
        tap("VID_2");
        next();
        upload();
        // The tap while it runs: the screen binds to the upload service and shows its progress.
        device.tapNotification("Uploading");
        assertTrue(host.settle() instanceof UploadProgressActivity);
        // Cancel is enabled while the bound service is uploading and disabled once it finishes.
        assertTrue(((Button) host.view(R.id.btn_cancel)).isEnabled());

        awaitFiles("Holidays", "VID_2.mp4", "beach.jpg", "sunset.jpg");
        String shown = host.awaitText("VID_2\n100");
        assertTrue(shown, shown.contains("VID_2\n100"));
        assertFalse(((Button) host.view(R.id.btn_cancel)).isEnabled());
    }

    @Test
    public void anUploadToAnAlbumThatIsGoneFailsInTheNotification() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        user.logIn(server);
        user.open("Holidays");
        choose(0);
        tap("IMG_1");
        next();
        // Meanwhile the album goes on the server.
        for (File f : new File(server.root(), "Holidays").listFiles()) {
            // The folder is emptied first because File.delete does not remove a directory that
            // still has entries.
            assertTrue(f.delete());
        }
        assertTrue(new File(server.root(), "Holidays").delete());
        upload();

        assertTrue(device.notifications().toString(),
                device.awaitNotification(host, "Upload failed: The destination album is not available."));
        // The failed upload does not recreate the album folder.
        assertFalse(new File(server.root(), "Holidays").exists());
    }

    @Test
    public void moreThan300FilesAtOnceAreRefused() throws Exception {
        // 301 images, one more than the cap.
        for (int i = 0; i < 301; i++) {
            device.media().addImage("DCIM/Camera/", "IMG_" + i + ".jpg", Color.BLUE);
        }
        user.logIn(server);
        user.open("Family");
        choose(0);
        UploadItemSelectActivity picker = (UploadItemSelectActivity) host.top();
        // The picker's action mode holds the selection spinner in its custom view; entry 0 selects
        // all.
        Spinner selectMode = picker.mode.getCustomView().findViewById(R.id.spinner);
        // Select all: the picker checks each file's size on a worker.
        selectMode.setSelection(0);
        // Polls up to 30 s until each of the 301 files has been counted.
        for (int i = 0; i < 120 && picker.selectCount < 301; i++) {
            Thread.sleep(250);
            host.settle();
        }
        // Next is pressed through the action mode's menu, where the picker's button lives.
        picker.mode.getMenu().performIdentifierAction(R.id.menu_next, 0);
        host.settle();

        assertTrue(host.awaitToast("You can upload at most 300 items at a time."));
        // After the refusal the picker stays on top.
        assertTrue(host.top() instanceof UploadItemSelectActivity);
    }

    // ---- what the user does ----

    /** Album menu, upload, and photos (0) or videos (1): waits for the picker to list them. */
    private void choose(int type) throws InterruptedException {
        user.menu(R.id.menu_upload);
        ListView types = ((AlertDialog) host.dialog()).getListView();
        // performItemClick needs a row view, so the adapter builds the one for that position;
        // position and id are both the type index.
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        // settle returns the top activity, which must now be the picker, or the cast fails.
        UploadItemSelectActivity picker = (UploadItemSelectActivity) host.settle();
        // Waits up to 30 s for the picker to finish loading media.
        for (int i = 0; i < 120 && picker.isLoading; i++) {
            Thread.sleep(250);
            host.settle();
        }
    }

    /** Taps the picker's cells of the titles. */
    private void tap(String... titles) {
        UploadItemSelectActivity picker = (UploadItemSelectActivity) host.top();
        RecyclerView grid = host.view(R.id.gv_custom);
        List<String> shown = new ArrayList<>();
        // The titles in picker order give each cell's adapter position.
        for (UploadItemSelectActivity.CustomGalleryItem item : picker.mList) {
            shown.add(item.getTitle());
        }
        for (String title : titles) {
            // Cells are tagged with their position, matched by equals against the boxed Integer; a
            // missing title gives -1 and a null cell, which fails the assert.
            View cell = grid.findViewWithTag(shown.indexOf(title));
            assertNotNull(title + " in " + shown, cell);
            // performClick returns true only when a click listener ran.
            assertTrue(cell.performClick());
            host.settle();
        }
    }

    /** Next in the picker and in the gallery that shows the picked files: back on the upload screen. */
    private void next() throws InterruptedException {
        ((UploadItemSelectActivity) host.top()).mode.getMenu().performIdentifierAction(R.id.menu_next, 0);
        // The picker's Next leads to the gallery of picked files, whose own Next returns to
        // UploadActivity.
        assertTrue(host.settle() instanceof UploadItemGalleryActivity);
        user.menu(R.id.menu_next);
        assertTrue(host.top() instanceof UploadActivity);
        // The upload screen loads the picked files before Upload can be tapped.
        host.awaitProgress();
    }

    /** The upload screen's Upload: the files go to the album in the background. */
    private void upload() {
        user.menu(R.id.menu_upload);
        // Tapping Upload closes the upload screen while the transfer continues in the background.
        assertFalse(host.top() instanceof UploadActivity);
    }

    /** Waits (up to 30 s) until the server's album folder holds exactly these names. */
    private void awaitFiles(String album, String... names) throws InterruptedException {
        File folder = new File(server.root(), album);
        // Both the order and the count must match, so a stray or missing file keeps the loop
        // polling.
        for (int i = 0; i < 120 && !Arrays.asList(names).equals(sorted(folder)); i++) {
            Thread.sleep(250);
            host.settle();
        }
        // Repeats the comparison after the wait, so a timeout shows expected and actual names.
        assertEquals(Arrays.asList(names), sorted(folder));
    }

    private static List<String> sorted(File folder) {
        // Names starting with a dot are left out. If the folder does not exist, list returns null
        // and Arrays.sort throws.
        String[] names = folder.list((dir, name) -> !name.startsWith("."));
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
