/*
 * Untitled menu dialog built from the header layout, where each entry either reports an int code
 * to the OnMenuItemSelectedListener or starts another activity directly. Each entry first checks
 * the shared ClickGate and does nothing when isBlocked returns true. Codes: headerx 3, exits 0,
 * movies 1, tvshows 2; localmovies, localsubtitles and search_subtitles open LocalMovie,
 * LocalSubtitle and Subtitle instead. Whether the extra entries are shown and wired is decided
 * once, in onCreate.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * Main menu dialog; the always-present entries report codes 3 and 0, and extra entries appear only
 * when the user is not restricted and content is enabled.
 */
public class MenuDialog extends AppCompatDialog {

    private final Context context;
    private final ClickGate clickGate;
    private final UserPrefs userPrefs;
    /**
     * Public and not final, so callers may swap it after construction; each click uses the
     * listener set at that moment.
     */
    public OnMenuItemSelectedListener listener;

    public MenuDialog(Context context, ClickGate clickGate,
                      OnMenuItemSelectedListener onMenuItemSelectedListener) {
        super(context);
        this.context = context;
        this.clickGate = clickGate;
        // Created per dialog from the same context; its getPipe and getDownload values decide
        // below which entries are active.
        this.userPrefs = new UserPrefs(context);
        this.listener = onMenuItemSelectedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.header);

        RelativeLayout header = findViewById(R.id.headerx);
        RelativeLayout exits = findViewById(R.id.exits);
        RelativeLayout localMovies = findViewById(R.id.localmovies);
        RelativeLayout localSubtitles = findViewById(R.id.localsubtitles);
        LinearLayoutCompat layoutPreference = findViewById(R.id.layoutPreferen);

        // Each view found above is null-checked, so a layout without one of these ids just lacks
        // that entry instead of crashing.
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGate.isBlocked()) {
                        // Here dismiss runs before the callback, whereas the movies and tvshows
                        // entries call the listener first and dismiss after.
                        dismiss();
                        listener.onMenuItemSelected(3);
                    }
                }
            });
        }
        if (exits != null) {
            exits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGate.isBlocked()) {
                        dismiss();
                        listener.onMenuItemSelected(0);
                    }
                }
            });
        }
        if (localMovies != null) {
            localMovies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGate.isBlocked()) {
                        Intent intent = new Intent(context, LocalMovie.class);
                        context.startActivity(intent);

                        // The activity is started in every case, but the menu closes only when
                        // Core.signed returns true and getDownload is true; otherwise the dialog
                        // stays showing and is still there when the user comes back.
                        if (Core.signed(context) && userPrefs.getDownload()) {
                            dismiss();
                        }
                    }
                }
            });
        }

        if (localSubtitles != null) {
            localSubtitles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGate.isBlocked()) {
                        Intent intent = new Intent(context, LocalSubtitle.class);
                        context.startActivity(intent);

                        if (Core.signed(context) && userPrefs.getDownload()) {
                            dismiss();
                        }
                    }
                }
            });
        }

        // With getPipe false and getDownload true the preference block is made visible and its
        // three entries get click handlers; in any other case no handlers are set here and the
        // block keeps the visibility the layout gives it.
        if (!userPrefs.getPipe() && userPrefs.getDownload()) {


            if (layoutPreference != null) {
                layoutPreference.setVisibility(View.VISIBLE);
            }

            RelativeLayout searchSubtitles = findViewById(R.id.search_subtitles);
            RelativeLayout tvShows = findViewById(R.id.tvshows);
            RelativeLayout movies = findViewById(R.id.movies);


            if (searchSubtitles != null) {
                searchSubtitles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!clickGate.isBlocked()) {
                            // Unlike the local entries, this one always closes the menu after
                            // starting Subtitle.
                            Intent intent = new Intent(context, Subtitle.class);
                            context.startActivity(intent);
                            dismiss();
                        }
                    }
                });
            }


            if (tvShows != null) {
                tvShows.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!clickGate.isBlocked()) {
                            listener.onMenuItemSelected(2);
                            dismiss();
                        }
                    }
                });
            }

            if (movies != null) {
                movies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!clickGate.isBlocked()) {
                            listener.onMenuItemSelected(1);
                            dismiss();
                        }
                    }
                });
            }

        }
    }

    /**
     * Only forwards to super.dismiss; since the closing paths above all call it, logic added here
     * would run for each of them.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int result);
    }

}
