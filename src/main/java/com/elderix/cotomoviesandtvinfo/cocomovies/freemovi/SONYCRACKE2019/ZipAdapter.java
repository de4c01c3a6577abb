package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ZipAdapter extends RecyclerView.Adapter< ZipAdapter.ZipViewHolder > {

    private final ArrayList< String > zipNames;
    private final ZipDialog dialog;

    public ZipAdapter( ArrayList< String > zipNames, ZipDialog dialog ) {
        this.dialog = dialog;
        this.zipNames = zipNames;
    }

    @NonNull
    @Override
    public ZipViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        View itemView = inflater.inflate( R.layout.subscene_zip_adapter,
                parent, false );
        return new ZipViewHolder( itemView );
    }

    @Override
    public void onBindViewHolder( @NonNull ZipViewHolder holder, int position ) {
        final String zipName = zipNames.get( position );
        String title = zipName.replace( ".", " " );
        holder.titleView.setText( title );
        holder.card.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dialog.pickZip( zipName );
            }
        });
    }

    @Override
    public int getItemCount() {
        return zipNames.size();
    }

    public class ZipViewHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final AppCompatTextView titleView;

        private ZipViewHolder( @NonNull View itemView ) {
            super( itemView );
            card = itemView.findViewById( R.id.cardView );
            titleView = itemView.findViewById( R.id.title );
        }
    }
}
