/*
 * Lists the .srt files found directly in one directory, newest first, showing each file name with
 * a delete button. The file array is loaded once in the constructor and again after each delete
 * button tap, followed by notifyDataSetChanged. Rows change only through that path, so files added
 * elsewhere stay hidden until a delete happens or a new adapter is built.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang3.StringUtils;

public class LocalSubtitleAdapter extends RecyclerView.Adapter {

    private final File directory;
    private File[] subtitleFiles;


    public LocalSubtitleAdapter(File directory) {
        this.directory = directory;
        this.subtitleFiles = loadSubtitleFiles();
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.local_subtitle_adapter, parent, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) holder;
        // Indexes the array from the last load, so after a reload the same position can name a
        // different file.
        File subtitle = subtitleFiles[position];
        final String path = subtitle.getAbsolutePath();
        String name = subtitle.getName();

        subtitleViewHolder.title.setText(name);
        subtitleViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSubtitle(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subtitleFiles.length;
    }

    private File[] loadSubtitleFiles() {
        // keep only the .srt files of the directory
        File[] files = directory.listFiles((dir, name) -> {
            String extension = FilenameUtils.getExtension(name);
            // The comparison is exact and case-sensitive: movie.srt is kept but movie.SRT and
            // movie.srt.bak are not.
            return StringUtils.equals(extension, "srt");
        });
        // listFiles returns null when the directory is missing or unreadable: the list is then empty.
        if (files == null) {
            files = new File[0];
        }
        // Sorts in place.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        return files;
    }

    private void deleteSubtitle(String path) {
        File file = new File(path);
        // A missing path or a directory is skipped, yet the list is still reloaded below; the
        // result of delete is not checked, so a failed delete leaves the row in place.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        subtitleFiles = loadSubtitleFiles();
        notifyDataSetChanged();
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView deleteButton;
        private final AppCompatTextView title;

        private SubtitleViewHolder(View item) {
            super(item);
            deleteButton = item.findViewById(R.id.delete);
            title = item.findViewById(R.id.title);
        }
    }

}
