/*
 * Lists subtitle files as tappable cards for a SubtitleSelectDialog, showing each file's name with
 * its dots turned into spaces. A tap passes the file's absolute path back to the dialog, which
 * reports it and closes. The array is shown in the order given, so the dialog's sort decides the
 * order on screen.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class SubtitleFileAdapter extends RecyclerView.Adapter<SubtitleFileAdapter.FileViewHolder> {
    private final SubtitleSelectDialog dialog;
    private final File[] files;

    public SubtitleFileAdapter(File[] files, SubtitleSelectDialog dialog) {
        this.files = files;
        this.dialog = dialog;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_subtitle_adapter, parent, false);

        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        final File file = files[position];
        final String path = file.getAbsolutePath();
        // Only the displayed name changes. "movie.en.srt" shows as "movie en srt", while the path
        // passed on keeps the real name.
        final String name = file.getName().replace(".", " ");

        // The listener captures this row's path. It is replaced on each bind, so a recycled card
        // reports the right file.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.onFileSelected(path);
            }
        });

        holder.titleView.setText(name);
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final AppCompatTextView titleView;

        private FileViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.cardView);
            titleView = view.findViewById(R.id.title);
        }
    }
}
