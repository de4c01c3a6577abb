package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RowViewFactory {

    private final LayoutInflater inflater;
    private final ViewGroup parent;

    public RowViewFactory( LayoutInflater inflater, ViewGroup parent ) {
        this.inflater = inflater;
        this.parent = parent;
    }

    public View createRow( String key, String value ) {
        View view = inflater.inflate( R.layout.tab_row, parent,false);
        AppCompatTextView keyView = view.findViewById( R.id.rowkey );
        AppCompatTextView valueView = view.findViewById( R.id.rowvalue );
        keyView.setText( key );
        valueView.setText( value );
        return  view;
    }
}
