/*
 * Gives four photos modification times on two days, opens the timeline from the browse screen and
 * expects both dates as rows and a card for each photo. takenOn sets each file's date under the
 * server root before login, so the server reports those times when the timeline loads.
 */
package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.timeline.TimeLineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** The TV timeline: a row for each day the server's photos were taken. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvTimelineTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    private void takenOn(String path, int year, int month, int day) {
        // Noon in the system's default zone keeps the time away from either end of the day, so for
        // example 2024-07-01 12:00 is still shown as 2024-07-01.
        long time = LocalDateTime.of(year, month, day, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // setLastModified returns false when it fails, so a missing file makes the test fail here.
        assertTrue(new File(server.root(), path).setLastModified(time));
    }

    @Test
    public void showsTheServersPhotosInARowForEachDay() throws Exception {
        takenOn("Holidays/beach.jpg", 2024, 7, 1);
        takenOn("Holidays/sunset.jpg", 2024, 7, 1);
        takenOn("Family/kids.jpg", 2023, 12, 24);
        takenOn("Family/Birthday/cake.jpg", 2023, 12, 24);
        TvAppTest.launchTv(host);
        TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        host.awaitText("Holidays");
        assertTrue(host.click(R.id.orb_time_line) instanceof TimeLineActivity);
        String shown = host.awaitText("2024-07-01", "2023-12-24");
        assertTrue(shown, shown.contains("2024-07-01") && shown.contains("2023-12-24"));
        View root = host.top().getWindow().getDecorView();
        for (String photo : new String[]{"beach", "sunset", "kids", "cake"}) {
            // Cards can appear after their row headings, so each photo is polled up to 40 times,
            // 250 ms apart, which is about ten seconds in all.
            for (int i = 0; i < 40 && TvMediaTest.findItem(root, photo) == null; i++) {
                Thread.sleep(250);
                host.settle();
            }
            assertNotNull(photo, TvMediaTest.findItem(root, photo));
        }
    }
}
