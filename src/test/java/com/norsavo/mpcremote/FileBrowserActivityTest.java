/*
 * Drives the file browser end to end against a WebInterfaceStandIn serving a temporary media
 * folder, then checks BrowserListTask's parsing of a fixed browser page served by a Recorder.
 */
package com.norsavo.mpcremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsavo.mpcremote.mpc.AppRunner;
import com.norsavo.mpcremote.mpc.BrowseEntry;
import com.norsavo.mpcremote.mpc.Recorder;
import com.norsavo.mpcremote.tasks.BrowserListTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.WebInterfaceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * Builds the row view and reads which drawable resource Robolectric records it was created
     * from.
     */
    private static int icon(ListView list, int position) {
        ImageView image = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsFoldersAndFilesOpensAFolderAndPlaysAFile() throws Exception {
        media.newFolder("Shows");
        media.newFile("Shows/episode.mkv");
        media.newFile("movie.mkv");
        WebInterfaceStandIn standIn = new WebInterfaceStandIn(0, media.getRoot());
        final String server = "http://127.0.0.1:" + standIn.getPort();
        // Saves the server, launches the app as the home screen would, and waits for the service
        // before opening the browser from its button.
        AppRunner.install(server);
        ActivityController<Activity> remote = AppRunner.launch();
        AppRunner.runUntil(() -> AppRunner.service() != null);
        remote.get().findViewById(R.id.fileBrowserButton).performClick();
        // Builds the browser from the intent the launcher actually started.
        Activity browser = Robolectric.buildActivity(FileBrowserActivity.class, shadowOf(remote.get()).getNextStartedActivity()).setup().get();
        ListView list = ((FileBrowserActivity) browser).getListView();

        // The root holds just the Shows folder and movie.mkv.
        AppRunner.runUntil(() -> list.getCount() == 2);
        assertEquals("Shows", list.getItemAtPosition(0).toString());
        assertEquals(R.drawable.folder, icon(list, 0));
        assertEquals("movie.mkv", list.getItemAtPosition(1).toString());
        assertEquals(R.drawable.file, icon(list, 1));

        // Tapping the folder lists it in place; its listing also has two rows, with episode.mkv
        // second.
        list.performItemClick(null, 0, 0);
        AppRunner.runUntil(() -> list.getCount() == 2 && list.getItemAtPosition(1).toString().equals("episode.mkv"));
        assertFalse(browser.isFinishing());
        list.performItemClick(null, 1, 1);
        // A file tap finishes the screen at once, before its request is answered.
        assertTrue(browser.isFinishing());
        // The player now names episode.mkv with state code 2, which PlaybackState.fromCode maps to
        // Playing.
        AppRunner.runUntilServes(server + "/variables.html", "<p id=\"file\">episode.mkv</p>\n<p id=\"state\">2</p>");
        remote.pause().stop().destroy();
        // Lets the app handle its shutdown before the server goes away.
        AppRunner.run(50);
        standIn.stop();
    }

    @Test
    public void browserTaskReadsFolderAndFileRows() throws Exception {
        // Only the first row carries a type cell reading Directory; the second row's type is MP4.
        Recorder player = new Recorder(200, "<table>"
                + "<tr><td class=\"dirname\"><a href=\"/browser.html?path=D%3a%5cFilms\">Films</a></td>\n"
                + "<td class=\"dirtype\"><span class=\"nobr\">Directory</span></td></tr>"
                + "<tr><td><a href=\"/browser.html?path=D%3a%5cclip.mp4\">clip.mp4</a></td><td>MP4</td></tr></table>");
        AppRunner.install(player.url());
        final List<BrowseEntry> entries = new ArrayList<BrowseEntry>();
        // The path is passed as given, and the entries are collected through a method reference.
        new BrowserListTask(entries::addAll, "D%3a%5c").execute();
        AppRunner.runUntil(() -> entries.size() == 2);
        // Exactly one request, with the path not encoded a second time.
        assertEquals("[GET /browser.html?path=D%3a%5c]", player.requests.toString());
        // Paths stay encoded, as the links give them.
        assertEquals("D%3a%5cFilms", entries.get(0).getPath());
        assertTrue(entries.get(0).isDirectory());
        assertEquals("clip.mp4", entries.get(1).toString());
        assertFalse(entries.get(1).isDirectory());
        player.stop();
    }
}
