/*
 * Base class for Robolectric tests that talk to a local DataServer. Before each test it copies
 * stubs/data into a new temp folder, starts the server on it and points the URL fields of the
 * static Constants at that server. After each test it stops the server and deletes the folder.
 * Subclasses call waitFor to pump the main looper until asynchronous replies arrive.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsara.defusing.model.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import dataserver.DataServer;

/**
 * Starts the data server stand-in on a copy of stubs/data and points the app's Constants at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected Path data;
    protected DataServer server;

    @Before
    public void startServer() throws IOException {
        // A fresh folder per test keeps file changes made by one test out of the next; the source
        // path is resolved against the working directory.
        data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        // Port 0 lets the system pick a free port, so the real address is only known from baseUrl
        // afterwards.
        server = new DataServer(0, data);
        String base = server.baseUrl();
        Constants.resourcesDir = base;
        Constants.surveyUrl = base + "api/insert_event.php";
        Constants.resourcesUrlEnglish = base + "resources_en.txt";
        Constants.resourcesUrlSpanish = base + "resources.txt";
        Constants.studiesUrlEnglish = base + "studies_json_en.txt";
        Constants.studiesUrlSpanish = base + "studies_json_es.txt";
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        try (Stream<Path> files = Files.walk(data)) {
            // Reverse order lists children before their parent, so each directory is empty when it
            // is deleted; failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    /** Runs the main looper while Volley's threads answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms, about 10 seconds. Idling delivers callbacks that network
        // threads posted to the main looper, and the sleep gives those threads time to answer.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a timeout fails the test rather than returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }
}
