package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.Preference;
import android.provider.MediaStore;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsphoto.instantupload.IUTaskManager;
import com.zalvono.dsphoto.instantupload.ui.IUChooseAlbum;
import com.zalvono.dsphoto.instantupload.ui.IUChooseSourceActivity;
import com.zalvono.dsphoto.instantupload.ui.IUInitializePathActivity;
import com.zalvono.dsphoto.instantupload.ui.IULoginActivity;
import com.zalvono.dsphoto.instantupload.ui.IUPreferenceActivity;
import com.zalvono.dsphoto.instantupload.ui.IUReleaseSpaceActivity;
import com.zalvono.dsphoto.instantupload.ui.IUTaskActivity;
import com.zalvono.dsphoto.item.DrawerItem;
import com.zalvono.syphotobackup.core.PBService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera backup from the album list's drawer against the stand-in server, with the user's photos
 * and a video in the device's media store: the setup (its own login, the album, the folders),
 * the backup run, freeing up space and the task list.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/backup"));
    private final Device device = new Device();
    private final BackupHost backup = new BackupHost();
    private final UserSteps user = new UserSteps(host);

    @Test
    public void setupLogsInForBackupAndKeepsTheAlbumAndFolders() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        device.media().addImage("Pictures/Screenshots/", "shot.jpg", Color.BLUE);
        device.media().addImage("Download/", "menu.jpg", Color.GRAY);
        toBackupSettings();

        turnOn(PhotoServer.ADMIN, "wrong");
        assertTrue(host.text(), host.text().contains("Incorrect account or password."));
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        logInForBackup(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        // A new album for the backup, made in the album chooser.
        assertTrue(host.top() instanceof IUChooseAlbum);
        host.awaitText("Family");
        host.click(R.id.Layout_CreateAlbum);
        host.type(R.id.et_album_name, "Phone");
        host.click(R.id.btn_positive);
        chooseAlbum("Phone");
        assertTrue(new File(server.root(), "Phone").isDirectory());
        // Custom folders: the camera's and Screenshots.
        chooseFolders(2, "Screenshots");
        host.click(R.id.AlbumList_BtnOK);

        assertTrue(host.top() instanceof IUPreferenceActivity);
        String shown = host.awaitText("Phone", "DCIM, Screenshots");
        assertTrue(shown, shown.contains(server.address()) && shown.contains(PhotoServer.ADMIN));
    }

    @Test
    public void aRunUploadsIntoTheAlbumOverWifiThenOnlyWhatIsNew() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        device.media().addVideo("DCIM/Camera/", "VID_1.mp4", 200_000);
        device.media().addImage("Pictures/Screenshots/", "shot.jpg", Color.BLUE);
        // All photos and videos, from the first.
        setUp(1);

        // "Wi-Fi only" (on by default) on the mobile network: the backup waits.
        assertTrue(host.text(), awaitStatus("Waiting for Wi-Fi"));
        assertEquals(Arrays.asList("Birthday", "kids.jpg"), files("Family"));

        backup.wifi(true);
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "Screenshots", "VID_1.mp4", "kids.jpg");
        awaitFiles("Family/Screenshots", "shot.jpg");
        assertEquals(200_000, new File(server.root(), "Family/VID_1.mp4").length());
        assertTrue(awaitStatus("All photos and videos have been backed up."));

        // A new photo, and a copy of one sent (same bytes, by MD5): the next run sends the new one.
        device.media().addImage("DCIM/Camera/", "IMG_2.jpg", Color.YELLOW);
        device.media().addImage("DCIM/Camera/", "IMG_1 copy.jpg", Color.RED);
        backup.wifi(true);
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "IMG_2.jpg", "Screenshots", "VID_1.mp4", "kids.jpg");
        assertTrue(awaitStatus("All photos and videos have been backed up."));
        assertEquals(Arrays.asList("Birthday", "IMG_1.jpg", "IMG_2.jpg", "Screenshots", "VID_1.mp4", "kids.jpg"),
                files("Family"));
    }

    @Test
    public void aServerErrorPausesTheBackupAndItsNotificationOpensTheSettings() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        backup.wifi(true);
        setUp(0);
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "kids.jpg");
        assertTrue(awaitStatus("All photos and videos have been backed up."));
        host.back();
        host.back();
        assertTrue(host.top() instanceof AlbumListActivity);

        // The backup album is gone from the server: the upload of the next photo is refused.
        delete(new File(server.root(), "Family"));
        device.media().addImage("DCIM/Camera/", "IMG_2.jpg", Color.YELLOW);
        backup.wifi(true);
        String paused = "Photo backup has been paused. Tap to see the settings.";
        assertTrue(device.notifications().toString(), awaitNotice(paused));
        device.tapNotification(paused);
        assertTrue(host.settle() instanceof IUPreferenceActivity);
        assertTrue(host.text(), awaitStatus("The destination folder does not exist."));
    }

    @Test
    public void comingBackToTheAppBacksUpWhatIsNew() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        backup.wifi(true);
        setUp(0);
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "kids.jpg");
        assertTrue(awaitStatus("All photos and videos have been backed up."));

        // Home, a new photo, and back to the app, on the same network: the new photo is sent.
        host.home();
        device.media().addImage("DCIM/Camera/", "IMG_2.jpg", Color.YELLOW);
        host.comeBack();
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "IMG_2.jpg", "kids.jpg");
    }

    @Test
    public void freeingUpSpaceDeletesTheBackedUpFilesOnceTheUserAllows() throws Exception {
        File photo = device.media().file(device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED));
        File video = device.media().file(device.media().addVideo("DCIM/Camera/", "VID_1.mp4", 200_000));
        File shot = device.media().file(device.media().addImage("Pictures/Screenshots/", "shot.jpg", Color.BLUE));
        backup.wifi(true);
        // The camera folder alone: the screenshot is not backed up.
        setUp(0);
        awaitFiles("Family", "Birthday", "IMG_1.jpg", "VID_1.mp4", "kids.jpg");
        assertTrue(awaitStatus("All photos and videos have been backed up."));

        preference("instant_free_up_space");
        assertTrue(host.top() instanceof IUReleaseSpaceActivity);
        host.awaitProgress();
        assertTrue(host.text(), host.text().contains("DCIM (2"));
        host.click(R.id.tv_release_space_btn);

        // The system asked the user, who allowed: the two files are gone, the screenshot stays.
        assertEquals("android.provider.action.DELETE_REQUEST", host.outside().get(host.outside().size() - 1).getAction());
        assertTrue(host.top() instanceof IUPreferenceActivity);
        assertFalse(photo.exists() || video.exists());
        assertTrue(shot.exists());
        try (Cursor left = host.top().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertEquals(1, left.getCount());
        }
    }

    @Test
    public void theTaskListShowsWhatWaitsThenWhatWasUploaded() throws Exception {
        device.media().addImage("DCIM/Camera/", "IMG_1.jpg", Color.RED);
        device.media().addImage("DCIM/Camera/", "IMG_2.jpg", Color.YELLOW);
        setUp(0);
        assertTrue(awaitStatus("Waiting for Wi-Fi"));
        host.back();
        assertTrue(host.top() instanceof IUTaskActivity);
        awaitTasks("Uploading", "DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.jpg", "Recently uploaded");

        backup.wifi(true);
        // The latest first.
        awaitTasks("Uploading", "Recently uploaded", "DCIM/Camera/IMG_2.jpg", "DCIM/Camera/IMG_1.jpg");
        assertTrue(host.text(), host.text().contains("Recently uploaded\nIMG_2.jpg"));
        assertEquals(Arrays.asList("Birthday", "IMG_1.jpg", "IMG_2.jpg", "kids.jpg"), files("Family"));
    }

    // ---- what the user does ----

    /**
     * Backup on from the album list as admin, into Family, from the folders of the choice (see
     * chooseFolders), every photo and video there included: the backup's work runs.
     */
    private void setUp(int folders) throws Exception {
        host.services().runJobsOf(PBService.class);
        toBackupSettings();
        turnOn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        chooseAlbum("Family");
        chooseFolders(folders);
        // Back up every photo and video, not only those from now on.
        ((android.widget.RadioButton) host.view(R.id.rb_upload_all)).performClick();
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.top() instanceof IUPreferenceActivity);
    }

    /** From a fresh install: logs in, opens the backup from the drawer, then its settings. */
    private void toBackupSettings() throws Exception {
        user.logIn(server);
        user.drawer(DrawerItem.DrawerAction.PHOTO_BACKUP);
        assertTrue(host.top() instanceof IUTaskActivity);
        user.menu(1);
        assertTrue(host.top() instanceof IUPreferenceActivity);
    }

    /** Ticks backup on (the app asks for read access, which the user allows) and logs in for it. */
    private void turnOn(String account, String password) throws Exception {
        preference(IUPreferenceActivity.KEY_INSTANT_UPLOAD);
        assertTrue(host.top() instanceof IULoginActivity);
        logInForBackup(account, password);
    }

    private void logInForBackup(String account, String password) throws Exception {
        host.type(R.id.et_ip_address, server.address());
        host.type(R.id.et_account, account);
        host.type(R.id.et_password, password);
        host.click(R.id.AlbumList_BtnOK);
        host.awaitAnswer(IULoginActivity.class);
    }

    /** The album chooser, which opens after the login: ticks the album and OK. */
    private void chooseAlbum(String title) throws Exception {
        assertTrue(host.top() instanceof IUChooseAlbum);
        host.awaitText(title);
        user.tick(title);
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.top() instanceof IUInitializePathActivity);
        host.awaitProgress();
    }

    /**
     * The folder choice: camera folder (0), all (1) or custom (2), where the folders are ticked
     * besides the camera folder.
     */
    private void chooseFolders(int choice, String... folders) throws Exception {
        host.click(R.id.btn_change_folder);
        ListView choices = ((AlertDialog) host.dialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        host.settle();
        if (choice != 2) {
            host.awaitProgress();
            return;
        }
        assertTrue(host.top() instanceof IUChooseSourceActivity);
        host.awaitProgress();
        for (String folder : folders) {
            tickFolder(folder);
        }
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.top() instanceof IUInitializePathActivity);
    }

    /** Ticks the check box of the folder in a list of folders. */
    private void tickFolder(String folder) {
        RecyclerView list = host.view(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (folder.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                assertTrue(row.findViewById(R.id.checkbox).performClick());
                host.settle();
                return;
            }
        }
        throw new AssertionError("No folder " + folder + " in " + host.text());
    }

    /** Waits (up to 30 s) until the task list shows these rows (headers, and files by path). */
    private void awaitTasks(String... rows) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 120 && !Arrays.asList(rows).equals(shown); i++) {
            Thread.sleep(250);
            host.settle();
            ListView list = host.view(R.id.task_list);
            shown.clear();
            for (int j = 0; j < list.getCount(); j++) {
                shown.add(((IUTaskManager.InstantUploadTask) list.getItemAtPosition(j)).getPath());
            }
        }
        assertEquals(Arrays.asList(rows), shown);
    }

    /** Waits (up to 30 s) until the backup settings show the status. */
    private boolean awaitStatus(String status) throws InterruptedException {
        return host.awaitText(status).contains(status);
    }

    /** Waits (up to 30 s) while the app runs until the shade shows a notification with the text. */
    private boolean awaitNotice(String text) throws InterruptedException {
        for (int i = 0; i < 120 && !device.notifications().toString().contains(text); i++) {
            Thread.sleep(250);
            host.settle();
        }
        return device.notifications().toString().contains(text);
    }

    /** Waits (up to 30 s) until the server's album folder holds exactly these names. */
    private void awaitFiles(String album, String... names) throws InterruptedException {
        for (int i = 0; i < 120 && !Arrays.asList(names).equals(files(album)); i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals(Arrays.asList(names), files(album));
    }

    private static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        assertTrue(file.delete());
    }

    private List<String> files(String album) {
        String[] names = new File(server.root(), album).list((dir, name) -> !name.startsWith("."));
        if (names == null) {
            return Arrays.asList();
        }
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** Taps the preference of the backup settings. */
    private void preference(String key) {
        ListView list = ((PreferenceActivity) host.top()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("No setting " + key + " in " + host.text());
    }
}
