/*
 * Fetches one subtitle listing page and fills a RecyclerView from it. onCreate sets up the
 * toolbar, ads and close handler, and starts the load only when online and Core.signed passes. The
 * "title" extra fills the toolbar text. loadSubtitles parses each table row with one regular
 * expression into a Subscene and collects the rows in a SubList. The adapter is attached only if
 * at least one row matched. Back, home and toolbar taps offer an interstitial first and close the
 * screen only when none is shown.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the page given by the "subUrl" extra and groups its subtitle rows by language for
 * LanguageAdapter.
 */
public class ViewSubScene extends BaseActivity {
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar progressBar;
    private String subUrl;
    private Resources resources;
    private Context context;
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_subscene);

        context = this;
        resources = getResources();
        Toolbar toolbar = findViewById(R.id.toolbar);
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
        LinearLayout adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // If the device is offline, or Core.signed fails, nothing is loaded and no toolbar handler
        // is set. Only the offline case shows a toast.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(resources.getString(R.string.connection_error));
        } else if (Core.signed(this)) {
            clickGate.showRandomBanner(adView);
            clickGate.loadInterstitial();

            Intent intent = getIntent();
            // subUrl is used as the request address exactly as given.
            subUrl = intent.getStringExtra("subUrl");
            toolbarText.setText(intent.getStringExtra("title"));

            loadSubtitles();

            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickGate.showRandomInterstitial()) {
                        finish();
                        overridePendingTransition(R.anim.from_left, R.anim.to_right);
                    }
                }
            });

            new RateDialog(this);
        }
    }

    /**
     * Fetches subUrl asynchronously with the app's user agent and no response caching. The
     * progress bar is shown here and hidden in both callbacks.
     */
    private void loadSubtitles() {
        try {
            progressBar.setVisibility(View.VISIBLE);

            ANRequest.GetRequestBuilder requestBuilder = AndroidNetworking
                    .get(subUrl)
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
                    SubList subList = new SubList();
                    ArrayList<String> listCountry = subList.listCountry;
                    android.support.v4.util.ArrayMap<String, ArrayList<Subscene>> mapSubscene = subList.mapSubscene;

                    // Removing CRLF pairs and tabs lets the pattern, which has no whitespace
                    // between tags, match rows whose tags were split across lines or indented.
                    response = response.replaceAll("\r\n", "").replaceAll("\t", "");

                    // A page containing "Page Not Found" yields no rows, so no adapter is set.
                    if (!StringUtils.contains(response, "Page Not Found")) {
                        // In the pattern, group 1 is the path after /subtitles/, group 3 the
                        // language text, group 4 the title, group 7 the owner's name and group 8
                        // the description cell. Groups 2, 5 and 6 are matched but not used.
                        Matcher matcher = Pattern.compile("<tr><td class=\"a1\"><a href=\"/subtitles/(.*?)\"><span class=\"l r (.*?)\">(.*?)</span><span>(.*?)</span></a>(.*?)<a href=\"/u/(.*?)\">(.*?)</a></td><td class=\"a6\"><div>(.*?)</div>").matcher(response);
                        while (matcher.find()) {
                            if (matcher.groupCount() == 8) {
                                String title = matcher.group(4);
                                String language = matcher.group(3);
                                String owner = matcher.group(7);
                                String desc = matcher.group(8);
                                // The link is kept relative to the site, so a row whose href is
                                // "/subtitles/x/y" stores "/subtitles/x/y".
                                String dlUrl = "/subtitles/" + matcher.group(1);

                                Subscene subscene = new Subscene();
                                subscene.title = title;
                                subscene.language = language;
                                subscene.owner = owner;
                                subscene.desc = desc;
                                subscene.link = dlUrl;

                                // listCountry holds each language once, in first-seen order, and
                                // mapSubscene holds that language's rows.
                                if (listCountry.contains(language)) {
                                    ArrayList<Subscene> arrayList = mapSubscene.get(language);
                                    // Later rows of a language already seen are appended after
                                    // that language's placeholder and first row.
                                    arrayList.add(subscene);
                                } else {
                                    // For rows in English, French and then English, listCountry
                                    // becomes [English, French].
                                    listCountry.add(language);
                                    // every language list starts with an ad placeholder
                                    Subscene ads = new Subscene();
                                    ads.title = "ads";

                                    ArrayList<Subscene> arrayList = subList.getSubscenes();
                                    arrayList.add(ads);
                                    arrayList.add(subscene);
                                    mapSubscene.put(language, arrayList);
                                }
                            }
                        }
                    }

                    // When no row matched, no adapter is set and no message is shown.
                    if (listCountry.size() > 0) {
                        // LanguageAdapter gets the ClickGate and the progress bar along with the
                        // parsed lists.
                        LanguageAdapter subAdapter = new LanguageAdapter(context, subList, clickGate, progressBar);
                        recyclerView.setAdapter(subAdapter);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Errors hide the progress bar and show their message.
                    progressBar.setVisibility(View.GONE);
                    // The error text is shown inside the error_info string resource.
                    showToast(resources.getString(R.string.error_info, anError.getMessage()));
                }
            });
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
            showToast(err.getMessage());
        } catch (Exception | Error exc) {
            exc.printStackTrace();
            showToast(exc.getMessage());
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!clickGate.showRandomInterstitial()) {
                finish();
                overridePendingTransition(R.anim.from_left, R.anim.to_right);
            }

            // Home is consumed here and returns true, even when an interstitial is shown and the
            // screen stays open.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!clickGate.showRandomInterstitial()) {
            finish();
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }
}
