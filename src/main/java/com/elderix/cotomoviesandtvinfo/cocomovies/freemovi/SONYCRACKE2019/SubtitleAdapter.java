package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SubtitleAdapter extends RecyclerView.Adapter< SubtitleAdapter.SubtitleViewHolder > {

    private  final ClickGate clickGate;
    private final Context context;

    private ArrayList< String > subUrls;
    private ArrayMap< String, String > titles;
    private Activity activity;

    public SubtitleAdapter( Context context,  ClickGate clickGate ) {

        this.clickGate = clickGate;
        this.context = context;
        subUrls = new ArrayList<>();
        titles = new ArrayMap<>();
        try {
            activity = ( Activity ) context;
        } catch ( ClassCastException castException ) {
            castException.printStackTrace();
        }
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        View itemView = inflater.inflate( R.layout.subtitle_adapter,
                parent, false );
        return new SubtitleViewHolder( itemView );
    }

    @Override
    public void onBindViewHolder( @NonNull SubtitleViewHolder holder, int position ) {
        final String subUrl = subUrls.get( position );
        final String title = titles.get( subUrl );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            holder.titleView.setText( Html.fromHtml( title , Html.FROM_HTML_MODE_COMPACT ) );
        } else {
            holder.titleView.setText( Html.fromHtml( title ) );
        }
        holder.card.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( clickGate == null ) return;
                if ( clickGate.isBlocked() ) return;
                Intent subView = new Intent( context, ViewSubScene.class );
                subView.putExtra( "title", title );
                subView.putExtra( "subUrl", subUrl );
                context.startActivity( subView );
                if ( activity != null ) {
                    activity.overridePendingTransition( R.anim.from_right,  R.anim.to_left );
                }
            }
        });
    }

    public void clear() {
        titles = new ArrayMap<>();
        subUrls = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(  ArrayMap< String, String > titles, ArrayList< String > subUrls ) {
        this.titles = titles;
        this.subUrls = subUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return subUrls.size();
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView titleView;
        private final LinearLayoutCompat card;

        private SubtitleViewHolder( @NonNull View itemView ) {
            super( itemView );
            titleView = itemView.findViewById( R.id.title );
            card = itemView.findViewById( R.id.cardView );
        }
    }
}
