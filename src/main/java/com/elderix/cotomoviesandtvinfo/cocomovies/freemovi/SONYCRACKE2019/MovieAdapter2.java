/*
 * RecyclerView adapter with one card per chapter, each able to expand into a nested list of
 * streams shown by StreamAdapter. Chapters are appended with addChapter. The first tap on a
 * chapter whose streams are not yet known shows the shared progress bar and asks StreamResolver
 * for them. The result is stored on the ChapterInfo itself, so later binds and taps reuse it and
 * only toggle the list. Every tap first goes through ClickGate.showRandomInterstitial, and a shown
 * ad consumes that tap.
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

public class MovieAdapter2 extends RecyclerView.Adapter {

    private final Context context;
    private final ClickGate clickGate;
    private final UserPrefs prefs;
    private final ProgressBar progressBar;
    /**
     * Changed only through addChapter, which appends, so list order is display order and item
     * positions stay valid.
     */
    private ArrayList<ChapterInfo> chapters;

    public MovieAdapter2(Context context, ClickGate clickGate, UserPrefs prefs, ProgressBar progressBar) {
        this.context = context;
        this.clickGate = clickGate;
        this.prefs = prefs;
        this.progressBar = progressBar;
        this.chapters = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MovieViewHolder) holder, position);
    }

    public MovieViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_movie_view, parent, false);
        return new MovieViewHolder(itemView);
    }

    /**
     * Each bind collapses the nested list. When streams were already resolved, it attaches a
     * StreamAdapter right away, so a later tap only needs to toggle visibility.
     */
    public void bindItem(final MovieViewHolder holder, int position) {
        final ChapterInfo chapter = chapters.get(position);
        String title = chapter.title;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setVisibility(View.GONE);
        if (chapter.streams != null) {
            StreamAdapter adapter = new StreamAdapter(context, clickGate, chapter.streams);
            holder.recyclerView.setAdapter(adapter);
        }
        holder.title.setText(title);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.showRandomInterstitial()) {
                    // A null streams field means the chapter has not been resolved yet. The
                    // callback stores the result on the chapter, so this branch is not taken again
                    // for it once the callback has run.
                    if (chapter.streams == null) {
                        progressBar.setVisibility(View.VISIBLE);
                        new StreamResolver(context, chapter, prefs, new StreamResolver.StreamsCallback() {
                            @Override
                            public void onStreamsReady(ArrayList<StreamInfo> streams) {
                                // The callback replaces the adapter and opens the list, whatever
                                // visibility the holder had before, if the holder still shows this
                                // chapter; else the next bind shows the stored streams.
                                progressBar.setVisibility(View.GONE);
                                chapter.streams = streams;
                                // A holder can be recycled for another chapter while the request
                                // runs. The new adapter is attached only when the holder's
                                // position still matches this chapter's index in the list.
                                if (holder.getAdapterPosition() == chapters.indexOf(chapter)) {
                                    StreamAdapter adapter = new StreamAdapter(context, clickGate, streams);
                                    holder.recyclerView.setAdapter(adapter);
                                    holder.recyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        if (holder.recyclerView.getVisibility() == View.VISIBLE) {
                            holder.recyclerView.setVisibility(View.GONE);
                        } else {
                            holder.recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * The old size is the new item's index. With three chapters, the new one lands at index 3 and
     * notifyItemInserted(3) tells the RecyclerView to add just that row.
     */
    public void addChapter(ChapterInfo chapterInfo) {
        int start = chapters.size();
        chapters.add(chapterInfo);
        notifyItemInserted(start);
    }

    public class MovieViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title;
        private final RecyclerView recyclerView;
        private final CardView cardView;

        private MovieViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_movieView);
            recyclerView = itemView.findViewById(R.id.recyclerViews);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
