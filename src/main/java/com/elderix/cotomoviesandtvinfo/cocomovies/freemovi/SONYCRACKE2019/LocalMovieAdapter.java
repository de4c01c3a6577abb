/*
 * RecyclerView adapter that shows one row per given File, with the file name as title and the file
 * itself loaded as thumbnail. Binding a row builds a PlayStream holding a single PlayList entry
 * that points at the file, and a tap on the row passes it serialized in the extras to MoviePlayer.
 * Taps are ignored unless a ClickGate was supplied and its isBlocked returns false.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

public class LocalMovieAdapter extends RecyclerView.Adapter {

    private final ClickGate clickGate;
    private final Context context;
    private final File[] files;
    private Activity activity;

    public LocalMovieAdapter(Context context, ClickGate clickGate, File[] files) {
        this.files = files;
        this.context = context;
        this.clickGate = clickGate;
        // When context is not an Activity the cast fails, activity stays null and the fade
        // transition is skipped on taps; the adapter still opens the player.
        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.local_movie_adapter, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MovieViewHolder movieViewHolder = (MovieViewHolder) holder;

        // Position indexes the array given to the constructor, which is never reloaded, so files
        // must be non-null here and in getItemCount.
        File file = files[position];
        final String path = file.getAbsolutePath();
        final String title = file.getName();
        movieViewHolder.title.setText(title);

        movieViewHolder.thumbnail.setImageURI(Uri.fromFile(file));
        final PlayStream stream = new PlayStream();
        stream.title = title;
        PlayList playList = new PlayList();
        playList.url = "file://" + path;
        playList.quality = "Default";
        ArrayList<PlayList> playLists = new ArrayList<>();
        playLists.add(playList);
        stream.playLists = playLists;

        movieViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickGate != null && !clickGate.isBlocked()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("playStream", stream);
                    Intent intent = new Intent(context, MoviePlayer.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    // Applied right after startActivity so the new screen fades in instead of
                    // using the default animation.
                    if (activity != null) {
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public class MovieViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView thumbnail;
        private final AppCompatTextView title;
        private final RelativeLayout root;

        private MovieViewHolder(View item) {
            super(item);
            thumbnail = item.findViewById(R.id.thumbnail);
            title = item.findViewById(R.id.title);
            root = item.findViewById(R.id.root);
        }
    }
}
