/*
 * Runs AppResourceUpdate against the files in data and checks what it stores: the studies text,
 * the resource list and the downloaded files in the files folder. A second run with an edited list
 * checks dates, renames, removals, missing files and titles that differ only in case. Missing
 * lists must produce the matching failure message.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsara.defusing.apputils.AppResourceUpdate;
import com.alsara.defusing.handlers.PreferencesHandler;
import com.alsara.defusing.listeners.AppAsyncListener;
import com.alsara.defusing.model.DefusingResource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppResourceUpdateTest extends StubServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Runs one update and waits until the listener reports back. outcomes is cleared first, so it
     * then holds only this run's "success" or failure message.
     */
    private void refresh() {
        outcomes.clear();
        new AppResourceUpdate(context, new AppAsyncListener() {
            @Override
            public void success(Object response) {
                outcomes.add("success");
            }

            @Override
            public void failure(String message) {
                outcomes.add(message);
            }
        }).run();
        waitFor(() -> !outcomes.isEmpty());
    }

    /**
     * Rebuilds each stored resource as a ";;"-separated line in the same form as the list lines,
     * so stored entries compare directly with them.
     */
    private List<String> stored() {
        List<String> lines = new ArrayList<>();
        for (DefusingResource r : PreferencesHandler.getResources(context)) {
            lines.add(r.getResourceType() + ";;" + r.getTitle() + ";;" + r.getInfo() + ";;" + r.getDate());
        }
        return lines;
    }

    /**
     * Sorted because File.list gives no defined order.
     */
    private List<String> files() {
        String[] names = context.getFilesDir().list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void refreshStoresStudiesAndDownloadsThenFollowsChanges() throws Exception {
        // An entry the server no longer lists whose file lies outside the files folder
        File outside = new File(context.getFilesDir().getParentFile(), "outside.pdf");
        // The stale entry points at "../outside.pdf" in the folder above the files folder; after
        // the entry is dropped, that file must still exist.
        Files.write(outside.toPath(), new byte[] {1});
        ArrayList<DefusingResource> old = new ArrayList<>();
        old.add(new DefusingResource("DOC", "Old", "../outside.pdf", "2020-01-01"));
        PreferencesHandler.saveResources(context, old);

        refresh();
        assertEquals(Arrays.asList("success"), outcomes);
        assertEquals(new String(Files.readAllBytes(data.resolve("studies_json_en.txt")), StandardCharsets.UTF_8),
                PreferencesHandler.getStudies(context));
        // PHONE and VIDEO entries are stored but produce no file; only the DOC and PILL infos
        // become downloads.
        assertEquals(Arrays.asList(
                "PHONE;;Emergencies;;112;;2020-04-01",
                "DOC;;Guide for professionals;;guide.pdf;;2020-04-01",
                "PILL;;Managing stress;;pill_stress.pdf;;2020-04-02",
                "VIDEO;;Relaxation exercise;;http://videos.example/relaxation;;2020-04-01",
                "PILL;;Take a breath;;pill_respiro.pdf;;2020-04-01"), stored());
        assertEquals(Arrays.asList("guide.pdf", "pill_respiro.pdf", "pill_stress.pdf"), files());
        // The downloaded file is a byte-for-byte copy of the served one.
        assertArrayEquals(Files.readAllBytes(data.resolve("guide.pdf")),
                Files.readAllBytes(new File(context.getFilesDir(), "guide.pdf").toPath()));
        assertTrue(outside.exists());

        // Second run: a newer guide, a renamed pill, a removed pill, a missing file and a
        // duplicated title
        Files.write(data.resolve("guide.pdf"), "new guide".getBytes(StandardCharsets.UTF_8));
        // Compared with the first list, this one gives the guide a newer date, renames
        // pill_respiro's title and drops pill_stress. It also adds an entry whose file does not
        // exist, and repeats the video title in upper case with another URL and a newer date.
        Files.write(data.resolve("resources_en.txt"), String.join("\n",
                "DOC;;Guide for professionals;;guide.pdf;;2020-05-01",
                "PILL;;Take a deep breath;;pill_respiro.pdf;;2020-04-01",
                "DOC;;Missing;;missing.pdf;;2020-05-01",
                "VIDEO;;Relaxation exercise;;http://videos.example/relaxation;;2020-04-01",
                "VIDEO;;RELAXATION EXERCISE;;http://videos.example/other;;2020-05-01",
                "PHONE;;Emergencies;;112;;2020-04-01").getBytes(StandardCharsets.UTF_8));
        refresh();
        assertEquals(Arrays.asList("success"), outcomes);
        // The guide keeps its file, now holding the new bytes. The renamed pill keeps its file,
        // while pill_stress.pdf and its entry are gone. missing.pdf leaves neither an entry nor a
        // file. Of the two videos whose titles differ only in case, only the upper-case one, later
        // and newer, remains.
        assertEquals(Arrays.asList(
                "PHONE;;Emergencies;;112;;2020-04-01",
                "DOC;;Guide for professionals;;guide.pdf;;2020-05-01",
                "VIDEO;;RELAXATION EXERCISE;;http://videos.example/other;;2020-05-01",
                "PILL;;Take a deep breath;;pill_respiro.pdf;;2020-04-01"), stored());
        assertEquals(Arrays.asList("guide.pdf", "pill_respiro.pdf"), files());
        assertEquals("new guide", new String(Files.readAllBytes(new File(context.getFilesDir(), "guide.pdf").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void missingListsReportFailure() throws Exception {
        // Without the resource list the update fails with this message, yet studies were still
        // saved during that run.
        Files.delete(data.resolve("resources_en.txt"));
        refresh();
        assertEquals(Arrays.asList("Cannot read list of updated resources"), outcomes);
        assertFalse(PreferencesHandler.getStudies(context).isEmpty());

        // With both lists missing, only the studies failure is reported.
        Files.delete(data.resolve("studies_json_en.txt"));
        refresh();
        assertEquals(Arrays.asList("Cannot read list of updated studies"), outcomes);
    }
}
