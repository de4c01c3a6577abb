/*
 * Shows one film's details. It reads a JSON "film" extra into a FilmItem, fetches a token, then
 * posts the film id to a detail endpoint, decrypts the reply and fills in the poster, title, info
 * rows and plot. Two preferences decide the extra content: when getPipe is false and getDownload
 * is true, a WebViewLoader and a RateDialog start, and a play card opens MovieView with the same
 * film JSON. Back, home, toolbar clicks and the play card each offer clickGate an interstitial
 * first, and go on only when it returns false. The toolbar fields are set in the token callback,
 * so they stay null until it runs.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MovieDetail extends BaseActivity
{
    private SimpleDraweeView thumbnail;
    private AppCompatTextView title;
    private TableLayout infoTable;
    private RowViewFactory infoRowBuilder;
    private AppCompatTextView description;
    private LinearLayoutCompat adsLayout;
    private CardView hiddenContent;
    private CardView movieCard;
    private ContentLoadingProgressBar progressBar;
    private NestedScrollView scrollView;
    private LinearLayout adView;
    private Context context;
    private Activity activity;
    private Resources resources;
    private WebView webView;
    private StreamResponse response;
    private FilmItem movieData;
    private AppCompatTextView toolbarText;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private String filmJson;
    private String movieTitle;
    private String year;
    private String rating;
    private String plot;
    private String genre;
    private UserPrefs preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_detail);

        // Lifts all StrictMode thread checks, so disk or network work done on the main thread in
        // this activity is not reported as a policy violation.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        context = this;
        activity = this;
        resources = getResources();
        preferences = new UserPrefs(this);
        progressBar = findViewById(R.id.progressBar);

        // Only the fetchDetails callbacks hide the spinner. The early returns below leave it
        // showing.
        showProgress();
        initViews();

        // With no network, a toast is shown and nothing is requested. No film is parsed and no ad
        // is loaded.
        if (!AppUtils.isNetworkAvailable(this))
        {
            AppUtils.showToast(context, resources.getString(R.string.connection_error));
            return;
        }
        // If Core.signed returns false, the screen stops here without any message.
        if (!Core.signed(this))
        {
            return;
        }

        loadMovie();

        // initHiddenViews runs under the getPipe check, and setupPlayCard later runs only when
        // getPipe is false and getDownload is true. Under that condition the hidden views are
        // already looked up before the asynchronous reply arrives.
        if (!preferences.getPipe())
        {
            webView = findViewById(R.id.webView);
            if (preferences.getDownload())
            {
                // The finish callback is empty. The loader is created only for its own side
                // effects on webView.
                new WebViewLoader(this, webView, new WebViewLoader.Callback()
                {
                    @Override
                    public void onFinished()
                    {
                    }
                });
                new RateDialog(this);
            }
            initHiddenViews();
        }
    }

    private void initViews()
    {
        scrollView = findViewById(R.id.nestedScroll);
        adView = findViewById(R.id.adView);
        thumbnail = findViewById(R.id.thumbnail);
        title = findViewById(R.id.title);

        infoTable = findViewById(R.id.tableLayout);
        ViewGroup table = findViewById(R.id.layoutInfo);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Rows are inflated against the layoutInfo group but added to infoTable by fetchDetails.
        infoRowBuilder = new RowViewFactory(inflater, table);

        description = findViewById(R.id.desc);
    }

    private void setupToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbarText = findViewById(R.id.toolbarText);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null)
        {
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

    /**
     * Starts the banner and preloads the interstitial, then parses the film extra. fetchDetails
     * needs movieData, so it is called only from the token callback after a successful parse. Any
     * exception from parsing shows an error toast with its message, and no request is made.
     */
    private void loadMovie()
    {
        clickGate.showBanner(adView);
        clickGate.loadInterstitial();

        filmJson = getIntent().getStringExtra("film");
        try
        {
            movieData = new Gson().fromJson(filmJson, FilmItem.class);
            AppUtils.fetchToken(this, new AppUtils.DoneCallback()
            {
                @Override
                public void onDone()
                {
                    // fetchDetails only starts an asynchronous request, so setupToolbar runs right
                    // after it. It normally runs before the reply is handled.
                    fetchDetails();
                    setupToolbar();
                }
            });
        }
        catch (Exception e)
        {
            AppUtils.showToast(context, resources.getString(R.string.error_info, e.getMessage()));
        }
    }

    private void initHiddenViews()
    {
        hiddenContent = findViewById(R.id.contentHidden);
        adsLayout = findViewById(R.id.layout_ads);
        movieCard = findViewById(R.id.card_movie);
    }

    /**
     * Posts the film id with page 1, count -1 and the stored auth token. The reply is an encrypted
     * string, and it is decoded inside onResponse.
     */
    private void fetchDetails()
    {
        String url = ApiEndpoints.detailUrl();
        Post post = new Post();
        post.id = movieData.getId();
        post.page = 1;
        post.count = -1;
        post.tokengoogle = preferences.getAuth();

        AndroidNetworking.post(url)
                .setUserAgent(AppUtils.getUserAgent(this))
                .addBodyParameter(post)
                .build()
                .getAsString(new StringRequestListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The content is revealed and the spinner hidden before decrypting; a
                        // failed decode hides the content again below.
                        if (scrollView != null)
                        {
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        hideProgress();
                        // Decrypts the body with the primary key and the zero IV. The resulting
                        // text must be JSON for a StreamResponse.
                        String data = AppUtils.decryptAes(response, AppUtils.getPrimaryKey(), AppUtils.getZeroIv());
                        Gson gson = new Gson();
                        try
                        {
                            // The qualified name is needed because the callback parameter named
                            // response hides the field.
                            MovieDetail.this.response = gson.fromJson(data, StreamResponse.class);

                            StreamData streamData = MovieDetail.this.response.data;
                            // A reply with no data object fills nothing and shows no toast. The
                            // scroll view stays visible but empty.
                            if (streamData != null)
                            {
                                String thumbnailUrl = streamData.poster;
                                movieTitle = streamData.title;
                                year = streamData.startYear;
                                genre = streamData.genre;
                                rating = streamData.rating;
                                plot = streamData.desc;

                                if (thumbnailUrl != null && thumbnail != null)
                                {
                                    thumbnail.setImageURI(thumbnailUrl);
                                }

                                if (movieTitle != null)
                                {
                                    if (toolbarText != null)
                                    {
                                        toolbarText.setText(movieTitle);
                                    }
                                    if (title != null)
                                    {
                                        title.setText(movieTitle);
                                    }
                                }

                                // Rows are appended in the order rating, year, genre, and a null
                                // value skips its row. For example, a reply with only a year adds
                                // one row.
                                if (infoTable != null)
                                {
                                    if (rating != null)
                                    {
                                        infoTable.addView(infoRowBuilder.createRow(resources.getString(R.string.rating), rating));
                                    }

                                    if (year != null)
                                    {
                                        infoTable.addView(infoRowBuilder.createRow(resources.getString(R.string.year), year));
                                    }

                                    if (genre != null)
                                    {
                                        infoTable.addView(infoRowBuilder.createRow(resources.getString(R.string.genre), genre));
                                    }
                                }

                                if (plot != null && description != null)
                                {
                                    description.setText(plot);
                                }

                                // The preferences are read again when the reply arrives, so the
                                // play card follows their values at that time.
                                if (!preferences.getPipe() && preferences.getDownload())
                                {
                                    setupPlayCard();
                                }

                                if (toolbar != null)
                                {
                                    toolbar.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // If an interstitial is shown, the toolbar click keeps
                                            // the activity open. Otherwise it closes the activity.
                                            if (!clickGate.showInterstitial())
                                            {
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        catch (NoSuchMethodError | JsonSyntaxException | NullPointerException error)
                        {
                            error.printStackTrace();

                            if (scrollView != null)
                            {
                                scrollView.setVisibility(View.GONE);
                            }
                            hideProgress();
                            AppUtils.showToast(context, getString(R.string.checkos));
                        }

                        // Requests a token again with no callback after every reply that reaches
                        // onResponse, whether parsing worked or failed.
                        AppUtils.fetchToken(context, null);
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        if (scrollView != null)
                        {
                            scrollView.setVisibility(View.GONE);
                        }
                        hideProgress();
                        AppUtils.showToast(context, getString(R.string.checkos));
                    }
                });
    }

    /**
     * The play card passes on the original film JSON from the intent, not the fetched details. It
     * does nothing while an interstitial is being shown.
     */
    private void setupPlayCard()
    {
        if (preferences.getDownload())
        {
            hiddenContent.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.VISIBLE);

            movieCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clickGate.showInterstitial())
                    {
                        return;
                    }
                    if (filmJson != null)
                    {
                        Intent viewIntent = new Intent(context, MovieView.class);
                        viewIntent.putExtra("film", filmJson);
                        startActivity(viewIntent);
                        AppUtils.animateForward(activity);
                    }
                }
            });
        }
    }

    private void hideProgress()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The home press is consumed even when an interstitial is shown. In that case the
                // activity stays open.
                if (!clickGate.showInterstitial())
                {
                    finish();
                    AppUtils.animateBack(activity);
                }
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // If an interstitial is shown, the back press is consumed and the activity stays.
        if (!clickGate.showInterstitial())
        {
            finish();
            AppUtils.animateBack(activity);
        }
    }
}
