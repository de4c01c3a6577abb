/*
 * RecyclerView adapter with one collapsible card per subtitle language. The language names come
 * from SubList.listCountry in display order. Each name is the key into SubList.mapSubscene for
 * that language's subtitles, which fill a nested list backed by SubtitleAdapter2. Tapping a card
 * first offers ClickGate a chance to show an interstitial, and toggles the nested list only when
 * none is shown.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter {

    private final android.support.v4.util.ArrayMap<String, ArrayList<Subscene>> subtitlesByCountry;
    private final ArrayList<String> countries;
    private final Context context;
    private final ClickGate clickGate;
    private final SubList subList;
    private final ProgressBar progressBar;

    public LanguageAdapter(Context context, SubList subList, ClickGate clickGate, ProgressBar progressBar) {
        this.clickGate = clickGate;
        this.context = context;
        this.subList = subList;
        this.progressBar = progressBar;
        // Both collections are held by reference from SubList. getItemCount and each bind read
        // them directly, so they must stay in step: every country name needs an entry in the map.
        countries = subList.listCountry;
        subtitlesByCountry = subList.mapSubscene;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LanguageViewHolder) holder, position);
    }

    public LanguageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subscene_adapter_lang, parent, false);
        return new LanguageViewHolder(itemView);
    }

    /**
     * Each bind builds a new layout manager and a new SubtitleAdapter2, so that adapter's
     * in-memory zip cache starts empty whenever a row is rebound. Visibility is not set here, so a
     * recycled holder keeps the expanded or collapsed state it had.
     */
    public void bindItem(final LanguageViewHolder holder, int position) {
        String language = countries.get(position);
        final ArrayList<Subscene> subscenes = subtitlesByCountry.get(language);
        holder.title.setText(language);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        // Turning off nested scrolling lets the inner list scroll together with the outer list
        // instead of on its own.
        holder.recyclerView.setNestedScrollingEnabled(false);
        SubtitleAdapter2 adapter = new SubtitleAdapter2(context, subscenes, clickGate, progressBar);
        holder.recyclerView.setAdapter(adapter);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickGate must be non-null here, unlike in SubtitleAdapter2; when the ad takes
                // the click the list keeps its current visibility.
                if (!clickGate.showRandomInterstitial()) {
                    if (holder.recyclerView.getVisibility() == View.VISIBLE) {
                        holder.recyclerView.setVisibility(View.GONE);
                    } else {
                        holder.recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title;
        private final RecyclerView recyclerView;
        private final CardView cardView;

        private LanguageViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            title = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
