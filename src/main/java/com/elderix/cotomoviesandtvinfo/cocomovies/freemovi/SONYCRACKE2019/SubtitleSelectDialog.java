/*
 * Lets the user pick a local .srt subtitle from a "subtitle" folder inside the public Movies
 * directory, or clear the current choice. The constructor finds and sorts the files. onCreate then
 * either shows an empty-folder message or lists the files through SubtitleFileAdapter. Picking a
 * file calls the listener with its path, and the delete button calls it with an empty string; both
 * then dismiss the dialog. Failures in either step are printed and shown as a long toast instead
 * of being thrown.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang3.StringUtils;

public class SubtitleSelectDialog extends Dialog {
    private final OnSubtitleSelectedListener listener;
    private final Context context;
    private File subtitleDir;
    private File[] subtitleFiles;

    public SubtitleSelectDialog(Context context, OnSubtitleSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // The files are read once, here, so files added while this dialog object exists are not
        // listed.
        try {
            File movieDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (movieDir.exists()) {
                subtitleDir = new File(movieDir.getAbsolutePath() + "/subtitle");

                if (subtitleDir.exists()) {
                    // The extension match is exact and case-sensitive. "a.srt" passes, while
                    // "a.SRT" and "a.srt.txt" do not.
                    subtitleFiles = subtitleDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            String ext = FilenameUtils.getExtension(name);
                            return StringUtils.equals(ext, "srt");
                        }
                    });

                    // The most recently modified file comes first.
                    Arrays.sort(subtitleFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                }
            }
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
            showToast(err.getMessage());
        } catch (Exception | Error exc) {
            exc.printStackTrace();
            showToast(exc.getMessage());
        }
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_subtitle);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        AppCompatImageView delete = findViewById(R.id.delete);
        AppCompatTextView subEmpty = findViewById(R.id.subEmpty);

        try {
            // The message names the computed folder whenever the Movies directory existed, even if
            // the folder itself did not. It falls back to a fixed path only when the Movies
            // directory was missing.
            if (subtitleFiles == null || subtitleFiles.length <= 0) {
                if (subtitleDir != null) {
                    subEmpty.setText(context.getResources().getString(R.string.subtitle_empty, subtitleDir.getAbsolutePath()));
                } else {
                    subEmpty.setText(context.getResources().getString(R.string.subtitle_empty, "/Movies/subtitle/"));
                }
                subEmpty.setVisibility(View.VISIBLE);
            } else {
                SubtitleFileAdapter fileAdapter = new SubtitleFileAdapter(subtitleFiles, this);
                recyclerView.setAdapter(fileAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            }


            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button sends the listener an empty string instead of a path.
                    listener.onSelected("");
                    dismiss();
                }
            });
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
            showToast(err.getMessage());
        } catch (Exception err) {
            err.printStackTrace();
            showToast(err.getMessage());
        } catch (Error err) {
            err.printStackTrace();
            showToast(err.getMessage());
        }
    }

    /**
     * Called by SubtitleFileAdapter on a tap. It reports the path first and then closes the
     * dialog.
     */
    public void onFileSelected(String filePath) {
        listener.onSelected(filePath);
        dismiss();
    }

    public interface OnSubtitleSelectedListener {
        void onSelected(String filePath);
    }
}
