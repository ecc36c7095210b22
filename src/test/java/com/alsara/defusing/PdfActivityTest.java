/*
 * Checks that PdfActivity opens a file named by the filePath extra. The JVM cannot load the PDF
 * renderer's native library, so success shows as an UnsatisfiedLinkError logged under the PDFView
 * tag while the activity stays open.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.alsara.defusing.activities.PdfActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class PdfActivityTest extends StubServerTest {

    @Test
    public void opensADownloadedFileInThePdfView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // filePath is a name inside getFilesDir, not an absolute path.
        Files.copy(data.resolve("guide.pdf"), new File(context.getFilesDir(), "guide.pdf").toPath());
        Intent intent = new Intent(context, PdfActivity.class).putExtra("filePath", "guide.pdf");
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();

        // The file opens; only the native renderer, which the JVM can't load, then fails
        waitFor(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PDFView");
        assertTrue(logs.get(0).throwable instanceof UnsatisfiedLinkError);
        assertFalse(activity.isFinishing());
    }
}
