/*
 * Builds a screen that scans the shared Movies directory once, on creation, and hands the matching
 * files with the screen's ad gate to a RecyclerView adapter. It also holds the static toolbar
 * helper that the local-subtitle screen reuses, so the two screens share the same
 * title-and-back-arrow setup.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Lists the video files of the Movies folder; a tap plays one.
 */
public class LocalMovie extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_files);
        showToolbar(this, R.string.local_movies);

        // Only the folder's direct entries are scanned, with no recursion into subfolders.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File[] videos = folder.listFiles((dir, name) -> {
            // The case is ignored, so CLIP.MP4 and a.Mkv both pass, while a name with no dot gives
            // an empty extension and is dropped.
            String extension = FilenameUtils.getExtension(name);
            return StringUtils.equalsIgnoreCase(extension, "mp4") || StringUtils.equalsIgnoreCase(extension, "mkv");
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // listFiles returns null when the folder is missing or unreadable, so an empty array
        // stands in and the list simply shows no rows.
        recyclerView.setAdapter(new LocalMovieAdapter(this, clickGate, videos == null ? new File[0] : videos));
    }

    /**
     * Titles the screen's toolbar; its back arrow closes the screen.
     */
    static void showToolbar(final BaseActivity activity, int title) {
        // The toolbar is looked up in the inflated layout, so callers must call setContentView
        // first.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }
}
