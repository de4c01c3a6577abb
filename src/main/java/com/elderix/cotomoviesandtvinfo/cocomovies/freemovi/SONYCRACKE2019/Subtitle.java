/*
 * Searches a subtitle site by title: it fetches the search page, pulls the title links out of the
 * HTML and hands them to a SubtitleAdapter. onCreate sets up ads, the result views and the click
 * handlers only when a network is available, Core.signed passes and the preferences allow it. If a
 * "query" extra is given, it is cleaned, put in the search field and searched at once. Each search
 * reads the field, clears the adapter and refills it from the response callback. Back, toolbar and
 * home taps first offer an interstitial and close the screen only when none is shown.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Subtitle extends BaseActivity {
    private EditText searchField;
    private UserPrefs prefs;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar progressBar;
    private SubtitleAdapter listAdapter;
    private String query;
    private Toolbar toolbar;
    private Context context;
    private LinearLayoutCompat adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subtitle);

        context = this;
        Resources resources = getResources();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(false);
        }

        AppCompatTextView toolbarText = toolbar.findViewById(R.id.toolbarText);
        adsLayout = findViewById(R.id.layout_ads);
        WebView webView = findViewById(R.id.webView);
        scrollView = findViewById(R.id.nestedScroll);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is attached before any search, so search() can always clear it and fill it.
        listAdapter = new SubtitleAdapter(this, clickGate);
        recyclerView.setAdapter(listAdapter);

        AppCompatImageView searchButton = findViewById(R.id.buttonSearch);
        searchField = findViewById(R.id.editSearch);
        LinearLayout adView = findViewById(R.id.adView);

        prefs = new UserPrefs(this);
        // When offline, only a toast is shown and no click handlers are set. In the other failing
        // case nothing is set up and no message appears.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(context, resources.getString(R.string.connection_error));
        } else if (Core.signed(this) && !prefs.getPipe() && prefs.getDownload()) {
            Intent intent = getIntent();
            query = intent.getStringExtra("query");

            // The loader's finished callback does nothing, so the rest of setup does not wait for
            // it.
            new WebViewLoader(this, webView, new WebViewLoader.Callback() {
                @Override
                public void onFinished() {

                }
            });
            clickGate.showRandomBanner(adView);
            clickGate.loadInterstitial();

            adsLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search runs only when the gate shows no interstitial, so a tap that
                    // shows an ad does not search.
                    if (!clickGate.showRandomInterstitial()) {
                        search(view);
                    }
                }
            });

            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickGate.showRandomInterstitial()) {
                        finish();
                        overridePendingTransition(R.anim.from_left, R.anim.to_right);
                    }
                }
            });

            // NoSuchMethodError gets its own catch but is handled like any other throwable: the
            // stack trace is printed and the message is toasted.
            try {
                if (query != null) {
                    // drop parenthesised parts such as the year from the title
                    query = StringUtils.replacePattern(query, "\\((.*?)\\)", "");
                    // For "Some Title (2019)" the pattern leaves "Some Title " and trim gives
                    // "Some Title". The non-greedy group removes each bracket pair on its own, so
                    // text between two pairs is kept.
                    query = query.trim();

                    searchField.setText(query);
                    // Passing null skips hiding the keyboard, since there is no view whose window
                    // token could be used.
                    search(null);
                }
            } catch (NoSuchMethodError err) {
                err.printStackTrace();
                AppUtils.showToast(context, err.getMessage());
            } catch (Exception | Error exc) {
                exc.printStackTrace();
                AppUtils.showToast(context, exc.getMessage());
            }

            // RateDialog decides for itself whether to appear.
            new RateDialog(this);
        }
    }

    /**
     * Runs one search for the text in the field. It hides the keyboard when called from a view,
     * shows the progress bar, clears the old results and starts an asynchronous fetch. The parsed
     * links reach the adapter later, in onResponse.
     */
    private void search(View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

            if (inputManager != null && view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The query is read from the field, not from the extra, so the user's edits are what
            // gets searched.
            query = searchField.getText().toString();
            progressBar.setVisibility(View.VISIBLE);
            listAdapter.clear();

            // URL encoding with UTF-8 turns spaces into plus signs, so "Some Title" is sent as
            // q=Some+Title.
            String searchUrl = "https://subscene.com/subtitles/title?q=" + URLEncoder.encode(query, "UTF-8");
            ANRequest.GetRequestBuilder requestBuilder = AndroidNetworking
                    .get(searchUrl)
                    .setUserAgent(AppUtils.getUserAgent(this))
                    .doNotCacheResponse();

            // API 19 uses the HTTP client supplied by AppUtils
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                requestBuilder.setOkHttpClient(AppUtils.createHttpClient());
            }

            requestBuilder.build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    ArrayMap<String, String> list = new ArrayMap<>();
                    ArrayList<String> listUrl = new ArrayList<>();

                    // Results are taken only when the page holds exactly one search-result marker
                    // with text after it, which the split length of 2 checks.
                    if (response != null && StringUtils.contains(response, "<div class=\"search-result\">")) {
                        String[] html = response.split("<div class=\"search-result\">");

                        if (html.length == 2) {
                            String result = html[1];

                            if (StringUtils.contains(result, "alternativeSearch")) {
                                String[] parts = result.split("<div class=\"alternativeSearch\">");

                                // Links are taken only from the text before the alternativeSearch
                                // div, and none are taken when that text says "No results found".
                                if (parts.length == 2) {
                                    String alternativeSearch = parts[0];

                                    if (StringUtils.contains(alternativeSearch, "No results found")) ;
                                    else {
                                        Matcher matcher = Pattern.compile("<a href=\"(.*?)\">(.*?)</a>").matcher(alternativeSearch);
                                        while (matcher.find()) {
                                            String url = "https://subscene.com" + matcher.group(1);
                                            String title = matcher.group(2);

                                            // listUrl keeps the order in which URLs were first
                                            // seen, for the adapter, while the map pairs each URL
                                            // with its title. A repeated URL keeps its first
                                            // title.
                                            if (!listUrl.contains(url)) {
                                                listUrl.add(url);
                                                list.put(url, title);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With no matches, the adapter stays cleared and the progress bar hidden, and
                    // no message is shown.
                    if (list.size() > 0) {
                        listAdapter.setData(list, listUrl);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Errors only hide the progress bar and log the error, so the list stays
                    // empty.
                    progressBar.setVisibility(View.GONE);
                    Log.d("Subtitle", anError.toString());
                }
            });
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
            AppUtils.showToast(context, err.getMessage());
        } catch (Exception | Error exc) {
            exc.printStackTrace();
            AppUtils.showToast(context, exc.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Intent intent = null;
        // The local-subtitle screen opens only under the same preference check that onCreate uses,
        // and only if no interstitial is shown.
        if (id == R.id.sub && !prefs.getPipe() && prefs.getDownload()) {
            intent = new Intent(this, LocalSubtitle.class);
        } else if (id == android.R.id.home) {
            if (!clickGate.showRandomInterstitial()) {
                finish();
                overridePendingTransition(R.anim.from_left, R.anim.to_right);
            }
        }

        if (intent != null && !clickGate.showRandomInterstitial()) {
            startActivity(intent);
            overridePendingTransition(R.anim.from_right, R.anim.to_left);
        }

        // Every item, home included, still reaches the superclass after the handling above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sub_main, menu);
        menu.findItem(R.id.sub);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (!clickGate.showRandomInterstitial()) {
            finish();
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }
}
