/*
 * Untitled dialog that lists the names from the genre_name string array and reports the tapped
 * row's index to an OnGenreSelectedListener. A tap on the layoutBar view closes the dialog without
 * reporting anything. Each row tap first asks the shared ClickGate, and only when isBlocked
 * returns false is the listener called and the dialog then dismissed.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class GenreDialog extends AppCompatDialog {

    private final Context context;
    private final ClickGate clickGate;
    private final OnGenreSelectedListener listener;

    public GenreDialog(Context context, ClickGate clickGate,
                       OnGenreSelectedListener onGenreSelectedListener) {
        super(context);
        this.context = context;
        this.listener = onGenreSelectedListener;
        this.clickGate = clickGate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_url);

        ListView list = findViewById(R.id.list);

        LinearLayoutCompat layoutCompat = findViewById(R.id.layoutBar);

        if (layoutCompat != null) {
            layoutCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // The position passed to onGenreSelected is the index into this array, so reordering the
        // array changes which genre each index stands for.
        String[] genreNames = context.getResources().getStringArray(R.array.genre_name);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_list_item_1,
                R.id.text1, genreNames);

        if (list != null) {
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    if (!clickGate.isBlocked()) {
                        listener.onGenreSelected(i);
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnGenreSelectedListener {
        void onGenreSelected(int position);
    }
}
