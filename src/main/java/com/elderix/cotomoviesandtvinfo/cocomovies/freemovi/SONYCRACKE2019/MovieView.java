/*
 * Shows one film's details and its chapter list. onCreate checks the network, Core.signed and two
 * settings flags in that order, then reads a JSON film from the intent extra "film" and waits for
 * AppUtils.fetchToken. It then posts a detail request, decrypts the AES reply and adds each
 * non-null chapter to MovieAdapter2. The title from the reply feeds the toolbar text and the query
 * sent to the Subtitle screen. Every way out (toolbar click, home, back) first calls
 * clickGate.showRandomInterstitial and finishes only when that returns false.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MovieView extends BaseActivity {
    private Drawable movieIcon, playIcon, linkIcon, downloadIcon, folderIcon, linesIcon;
    private Toolbar toolbar;
    private NestedScrollView scrollView;
    private ContentLoadingProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Parsed from the "film" intent extra in loadFilm; its id is the only film field sent in the
     * detail request.
     */
    private FilmItem film;
    private AppCompatTextView movieInfoText, toolbarText, adsText;
    private MovieAdapter2 adapter;
    private ArrayList<String> stringList;
    private UserPrefs settings;
    private LinearLayout adView;
    private LinearLayoutCompat contentLayout,adsLayout;
    private AppCompatButton subtitleButton;
    private Context context;
    private Activity activity;
    private Resources resources;
    /**
     * Stays null until the detail reply sets it, so a subtitle click before then passes a null
     * "query" extra.
     */
    private String title;
    private WebView webView;
    /**
     * The last parsed detail reply; its data supplies the title and chapters.
     */
    private StreamResponse movieResponse;
    private AppCompatImageView playImage;
    private CardView subtitleCard;
    int counter = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_view);

        // Relaxes the thread policy so disk and network calls on the main thread are not flagged
        // by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        context = this;
        activity = this;
        resources = context.getResources();

        settings = new UserPrefs(this);
        findMainViews();
        progressBar = findViewById(R.id.progressBar);

        // The bar stays visible until the reply or error handler hides it, or the download setting
        // is off.
        showProgress();
        // When Core.signed reports false, or getPipe is true, onCreate stops here with the
        // progress bar still showing.
        if (!AppUtils.isNetworkAvailable(this))
            AppUtils.showToast(context, resources.getString(R.string.connection_error));
        else if (!Core.signed(this))
            ;
        else if (settings.getPipe()) {

        } else {
            webView = findViewById(R.id.webView);
            if (settings.getDownload()) {
                // The loader gets this webView with a callback that does nothing when it finishes,
                // so the steps below do not wait for it.
                new WebViewLoader(this, webView, new WebViewLoader.Callback() {
                    public void onFinished() {

                    }
                });
                // Must come before loadFilm: findAdViews, called from here, assigns adView, which
                // loadFilm passes to showBanner.
                setupSubtitleViews();
                loadFilm();
                // The adapter is built after loadFilm returns; the reply listener that fills it
                // runs later, when AndroidNetworking delivers the response.
                setupRecyclerView();
                loadDrawables();
                new RateDialog(this);
            } else {
                hideProgress();
            }
        }
    }

    /**
     * Reveals the ad and subtitle areas, and gives the button and the card the same handler: open
     * Subtitle with the film title as "query", unless an interstitial is shown instead.
     */
    private void setupSubtitleViews() {
        findAdViews();

        adsText.setVisibility(View.VISIBLE);
        adsLayout.setVisibility(View.VISIBLE);
        subtitleCard.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        subtitleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!clickGate.showRandomInterstitial()) {
                    Intent intent = new Intent(context, Subtitle.class);
                    intent.putExtra("query", title);
                    startActivity(intent);
                    AppUtils.animateForward(activity);
                }
            }
        });
        subtitleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!clickGate.showRandomInterstitial()) {
                    Intent intent = new Intent(context, Subtitle.class);
                    intent.putExtra("query", title);
                    startActivity(intent);
                    AppUtils.animateForward(activity);
                }
            }
        });

    }

    /**
     * Loads the six icon drawables from resources into their fields.
     */
    private void loadDrawables() {
        movieIcon = ContextCompat.getDrawable(context, R.drawable.ic_movie_black);
        playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play_circle_outline_white);
        linkIcon = ContextCompat.getDrawable(context, R.drawable.ic_link_white);
        downloadIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_download_white);
        folderIcon = ContextCompat.getDrawable(context, R.drawable.ic_folder_open_white);
        linesIcon = ContextCompat.getDrawable(context, R.drawable.lines);
    }

    /**
     * Binds the views that exist regardless of which onCreate branch runs.
     */
    private void findMainViews() {
        movieInfoText = findViewById(R.id.movie_info);
        scrollView = findViewById(R.id.netScroll);
        contentLayout = findViewById(R.id.layoutContent);
    }


    /**
     * Runs inside the fetchToken callback, right after the detail request is issued; the reply
     * handler later sets a click listener on toolbar, so toolbar must be bound by then.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarText = findViewById(R.id.toolbarTextView);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow with the ic_back drawable and hides the default title, since the
            // title goes into toolbarText instead.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Lets the list scroll as part of the surrounding NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MovieAdapter2(this,clickGate,settings,progressBar);


        recyclerView.setAdapter(adapter);
        stringList = new ArrayList<>();
    }

    /**
     * Starts the banner and preloads an interstitial, parses the film, then requests details only
     * once fetchToken reports done, so the request carries the current auth from settings.
     */
    private void loadFilm() {
        clickGate.showBanner(adView);
        clickGate.loadInterstitial();

        String film = getIntent().getStringExtra("film");
        try {
            this.film = (new Gson()).fromJson(film, FilmItem.class);
            AppUtils.fetchToken(this, new AppUtils.DoneCallback() {
                public void onDone() {
                    requestMovieInfo();
                    setupToolbar();
                }
            });
        } catch (Exception exception) {
            // Gson parse failures, such as malformed JSON in the extra, end here with a toast and
            // no request.
            AppUtils.showToast(this.context, resources.getString(R.string.error_info, exception.getMessage()));
        }
    }

    private void findAdViews() {
        adsText = findViewById(R.id.compatTextADs);
        adsLayout = findViewById(R.id.layout_ads);
        adView = findViewById(R.id.adView);
        subtitleButton = findViewById(R.id.btSubtitle);
        playImage = findViewById(R.id.ic_play_img);
        subtitleCard = findViewById(R.id.card_subtitle);

    }

    /**
     * Sends a detail request for film's id, decrypts and parses the reply, sets the title, and
     * appends chapters to the adapter in server order.
     */
    private void requestMovieInfo() {
        try {
            String url = ApiEndpoints.detailUrl();
            Post post = new Post();

            // Properties passed in the request body
            post.id = film.getId();
            // Asks for page 1 with count -1, unlike Search, which pages 21 items at a time.
            post.page = 1;
            post.count = -1;
            post.tokengoogle = settings.getAuth();

            // The Post object's public fields go out as form body parameters, including the
            // time-based token set in its constructor.
            AndroidNetworking.post(url)
                    .setUserAgent(AppUtils.getUserAgent(this))
                    .addBodyParameter(post)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String rawResponse) {
                            // The content area is shown as soon as any reply arrives, before it is
                            // known whether the reply parses.
                            if (scrollView != null)
                                scrollView.setVisibility(View.VISIBLE);
                            hideProgress();
                            // The body is AES-encrypted; it is decrypted with the primary key and
                            // the IV from getZeroIv before JSON parsing.
                            String plainContent = AppUtils.decryptAes(rawResponse, AppUtils.getPrimaryKey(), AppUtils.getZeroIv());
                            Gson gson = new Gson();
                            try {
                                movieResponse = gson.fromJson(plainContent, StreamResponse.class);
                                StreamData data = movieResponse.data;
                                // A reply without data leaves the title unset and the list empty,
                                // with no error shown.
                                if (data != null) {
                                    title = data.title;
                                    if (toolbarText != null)
                                        toolbarText.setText(title);
                                    List<ChapterInfo> chapters = data.chapters;
                                    if (chapters != null && chapters.size() > 0) {
                                        for (int j = 0; j < chapters.size(); ++j) {
                                            ChapterInfo chapterInfo = chapters.get(j);
                                            // Null chapter entries are skipped; the rest keep
                                            // their order.
                                            if (chapterInfo != null)
                                                adapter.addChapter(chapterInfo);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (scrollView != null)
                                    scrollView.setVisibility(View.GONE);
                                hideProgress();
                                AppUtils.showToast(context, getString(R.string.checkos));
                            }
                            // Set after every reply, parsed or not, so tapping the toolbar works
                            // like back only once a response has come in.
                            toolbar.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (!clickGate.showRandomInterstitial()) {
                                        finish();
                                        AppUtils.animateBack(activity);
                                    }
                                }
                            });
                            // Runs after a reply is handled whether or not it parsed, but not from
                            // onError.
                            AppUtils.fetchToken(context, null);
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (scrollView != null)
                                scrollView.setVisibility(View.GONE);
                            hideProgress();
                            AppUtils.showToast(context, getString(R.string.checkos));
                        }
                    });
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            AppUtils.showToast(context, e.getMessage());
        } catch (Exception | Error e) {
            e.printStackTrace();
            AppUtils.showToast(context, e.getMessage());
        }
    }


    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The up arrow behaves exactly like back: it finishes only when no interstitial is shown, and
     * returns true either way so the event is consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!clickGate.showRandomInterstitial()) {
                finish();
                AppUtils.animateBack(activity);
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);

    }

    /**
     * Back is swallowed when an interstitial is shown, so the user stays on this screen.
     */
    public void onBackPressed() {
        if (!clickGate.showRandomInterstitial()) {
            finish();
            AppUtils.animateBack(activity);
        }
    }

}
