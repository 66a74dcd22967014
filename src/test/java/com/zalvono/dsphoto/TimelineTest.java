package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An album's timeline, opened from the album's menu: its photos by the day they were taken,
 * newest first, a page of 500 at a time, and "go to date" to jump to a month.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/timeline"));
    private final AlbumScreen screen = new AlbumScreen(host, server);

    @Test
    public void timelineGroupsByDayNewestFirstLoadsMoreAndGoesToADate() throws Exception {
        // Seven photos on the 10th of each month from September back to April 2024, 458 on
        // 5 March: the first page of 500. Seven on 20 November 2023 come with the next page.
        int n = 0;
        for (int month = 8; month >= 3; month--) {
            for (int i = 0; i < 7; i++) {
                photo(n++, 2024, month, 10);
            }
        }
        for (int i = 0; i < 458; i++) {
            photo(n++, 2024, 2, 5);
        }
        for (int i = 0; i < 7; i++) {
            photo(n++, 2023, 10, 20);
        }
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays", "Trip");
        screen.open("Trip");
        host.awaitText("p000");
        screen.menu(R.id.menu_timeline11);
        host.awaitText("2024-09-10(7)");
        assertEquals(Arrays.asList("2024-09-10(7)", "2024-08-10(7)", "2024-07-10(7)"), rows().subList(0, 3));
        PhotoStubServer.Received list = last();
        assertEquals("takendate", list.params.get("sort_by"));
        assertEquals("desc", list.params.get("sort_direction"));
        assertEquals("0", list.params.get("offset"));

        // Go to date: the months loaded so far, newest first, and a last entry that loads more.
        screen.menu(R.id.menu_pick_date);
        NumberPicker picker = host.view(R.id.date_picker);
        assertEquals(Arrays.asList("2024-09", "2024-08", "2024-07", "2024-06", "2024-05", "2024-04", "2024-03",
                host.top().getString(R.string.load_more)), Arrays.asList(picker.getDisplayedValues()));
        turnTo(picker, 7);
        for (int i = 0; i < 120 && picker.getDisplayedValues().length < 9; i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals("500", last().params.get("offset"));
        assertEquals("2023-11", picker.getDisplayedValues()[7]);
        turnTo(picker, 7);
        host.click(R.id.edit_tag_BtnOk);
        // The list has gone to that day's row.
        List<String> rows = rows();
        assertEquals("2023-11-20(7)", rows.get(rows.size() - 1));
        assertTrue(rows.toString(), !rows.contains("2024-09-10(7)"));
    }

    /** The wheel comes to rest on the entry, as after a fling. */
    private void turnTo(NumberPicker picker, int index) {
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, index),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        host.settle();
    }

    /** The day rows' headings that the timeline shows, top to bottom. */
    private List<String> rows() {
        ListView list = host.top().findViewById(R.id.timeline_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    private PhotoStubServer.Received last() {
        return server.last("SYNO.PhotoStation.Photo", "list");
    }

    /** A small JPEG Trip/pNNN.jpg taken (last modified) at noon of the day. */
    private void photo(int n, int year, int month, int day) throws Exception {
        File file = new File(server.root(), String.format("Trip/p%03d.jpg", n));
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        assertTrue(file.setLastModified(c.getTimeInMillis()));
    }
}
