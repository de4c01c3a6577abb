/*
 * Binds a list of StreamInfo entries to cards, labelling each with its title, a one-based server
 * number and, when present, its description. Tapping a card first asks the ClickGate for an
 * interstitial. Only when none is shown does it open a DownloadDialog for that entry, passing the
 * same gate along. The adapter reads the list it was given on every bind and count, so changes to
 * that list need the usual adapter notifications.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.StreamViewHolder> {
    private final Context context;
    private final ClickGate clickGate;
    private ArrayList<StreamInfo> streams;

    public StreamAdapter(Context context, ClickGate clickGate, ArrayList<StreamInfo> streams) {
        this.context = context;
        this.clickGate = clickGate;
        this.streams = streams;
    }

    @Override
    public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_adapter, parent, false);

        return new StreamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StreamViewHolder holder, int position) {
        final StreamInfo info = streams.get(position);
        String title = info.title;
        // The number follows the position, not the data, so the third row reads "Server : 3".
        String server = "Server : " + (position + 1);
        String desc = info.desc;

        // Holders are recycled, so the divider and the link are reset on every bind and shown only
        // when there is a description.
        holder.divider.setVisibility(View.GONE);
        holder.titleView.setText(title);
        holder.serverView.setText(server);

        if (desc == null || desc.isEmpty()) {
            holder.linkView.setVisibility(View.GONE);
        } else {
            holder.linkView.setText(desc);
            holder.linkView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so that a recycled card opens this row's info rather
        // than the info of the row it showed before.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.showRandomInterstitial()) {
                    DownloadDialog dialog = new DownloadDialog(context, info, clickGate);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    /**
     * Holds one card's views, looked up once when the item is inflated so binds reuse them.
     */
    public class StreamViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView titleView;
        private final CardView cardView;
        private final AppCompatTextView linkView;
        private final AppCompatTextView serverView;
        private final View divider;

        private StreamViewHolder(View view) {
            super(view);

            this.titleView = view.findViewById(R.id.title);
            this.cardView = view.findViewById(R.id.cardView);
            this.linkView = view.findViewById(R.id.link);
            this.serverView = view.findViewById(R.id.server);
            this.divider = view.findViewById(R.id.divider);
        }
    }
}
