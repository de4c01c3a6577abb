package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import java.util.ArrayList;

public class ZipDialog extends Dialog {

    private final ArrayList< String > zipNames;
    private final ZipSelectListener listener;
    private final Context context;

    public interface ZipSelectListener {
        void onZipPicked( String zipName );
    }

    public ZipDialog( Context context, ArrayList< String > zipNames, ZipSelectListener listener ) {
        super( context );
        this.context = context;
        this.listener = listener;
        this.zipNames = zipNames;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.subscene_zip );

        RecyclerView recyclerView = findViewById( R.id.recyclerView );
        recyclerView.setLayoutManager( new LinearLayoutManager( context, LinearLayoutManager.VERTICAL, false ) );
        recyclerView.setAdapter( new ZipAdapter( zipNames, this ) );
    }

    public void pickZip( String zipName ) {
        listener.onZipPicked( zipName );
        dismiss();
    }
}
