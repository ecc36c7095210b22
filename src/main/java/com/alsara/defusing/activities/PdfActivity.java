/*
 * Displays a PDF full screen: the filePath extra names a file in the app's private file storage,
 * which is loaded into the PDFView once the layout is set.
 */
package com.alsara.defusing.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alsara.defusing.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfActivity extends AppCompatActivity {

    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pdfView = findViewById(R.id.pdfView);
        loadPdf();
    }

    private void loadPdf() {
        String fileName = getIntent().getStringExtra("filePath");
        // getFileStreamPath accepts only a bare file name; a path separator in the extra makes it
        // throw.
        File file = getFileStreamPath(fileName);

        pdfView.fromFile(file)
                .load();
    }
}
