package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {
    private ArrayList<FilmItem> items;
    
    private final Context context;
    
    private final ClickGate clickGate;

    private Activity activity;

    public MovieAdapter(Context context, final ClickGate clickGate) {
        this.context = context;
        this.clickGate = clickGate;
        this.items = new ArrayList<>();
        try {
            activity = (Activity) context;
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movie_adapter, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MovieViewHolder movieViewHolder = (MovieViewHolder) holder;
        final FilmItem item = items.get(position);
        String thumbNail = item.getThumbnail();

        movieViewHolder.mediaThumbnail.getLayoutParams().height = AppUtils.getScreenShortSide() / 2;
        movieViewHolder.mediaThumbnail.setImageURI(thumbNail);

        movieViewHolder.rootLayout.setOnClickListener((view) -> {
            this.onItemClick(item, view);
        });
    }

    private void onItemClick(FilmItem item, View view) {
        if(!clickGate.isBlocked()) {
            Intent movieDetailIntent = new Intent(context, MovieDetail.class);
            Gson gson = new Gson();
            movieDetailIntent.putExtra("film", gson.toJson(item));
            context.startActivity(movieDetailIntent);
            AppUtils.animateForward(activity);
        }
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    public class MovieViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView mediaThumbnail;
        private final RelativeLayout rootLayout;
        
        private MovieViewHolder(final View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
            mediaThumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }


    public void addItems(List<FilmItem> newItems) {
        final int initPos = items.size();
        final int sizeAdded = newItems.size();
        items.addAll(newItems);
        notifyItemRangeInserted(initPos, sizeAdded);
    }

    public void clearItems() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }
}
