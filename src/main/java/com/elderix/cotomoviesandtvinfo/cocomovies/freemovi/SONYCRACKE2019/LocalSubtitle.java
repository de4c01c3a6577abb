/*
 * Sets up the local-subtitle screen with the shared toolbar helper and gives the adapter the
 * subtitle folder itself rather than a file list. Scanning the folder is left to the adapter.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;

/**
 * Lists the saved subtitles of Movies/subtitle; each row can delete its file.
 */
public class LocalSubtitle extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_files);
        // This has to come after setContentView, because the helper finds the toolbar in the
        // inflated layout.
        LocalMovie.showToolbar(this, R.string.local_subtitles);

        // The folder is not created here, so it may not exist yet.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "subtitle");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LocalSubtitleAdapter(folder));
    }
}
