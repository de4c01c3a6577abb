/*
 * Searches titles and shows results in a three-column staggered grid, loading more pages as the
 * user scrolls. onCreateOptionsMenu wires the SearchView: each submit resets page to 1, clears the
 * adapter, bumps searches and calls searchMovies. searchMovies posts a search for 21 items,
 * decrypts the AES reply, appends the items and moves to the next page only when the reply's
 * "more" is "yes". The loading and hasMore flags decide when the scroll listener may ask for
 * another page, and a reply whose captured search number is stale is dropped.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class Search extends BaseActivity {

    /**
     * búsqueda de películas.
     */

    //set vector drawable libs
    static {
        // Runs once when the class loads, before any instance inflates layouts or menus that use
        // vector drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Context context;
    /**
     * One-based number of the next page to request; reset on each submit and advanced only after a
     * reply that reports more results.
     */
    private int page = 1;
    /**
     * Null means there is nothing to search, and searchMovies then sends no request.
     */
    private String query;
    /**
     * True from sending a request until its reply or error is handled; it stops the scroll
     * listener from issuing overlapping requests.
     */
    private boolean loading = false;
    /**
     * Only true after a reply that reports more results, so the scroll listener never fetches
     * before a first search succeeds.
     */
    private boolean hasMore = false;
    // Counts submitted queries, so a reply to an earlier one is dropped.
    private int searches = 0;
    private MovieTransitionAdapter adapter;
    private RecyclerView recyclerView;
    private UserPrefs settings;
    private ContentLoadingProgressBar progressBar;
    private StaggeredGridLayoutManager layoutManager;
    private SearchView searchView;
    private AppCompatTextView toolbarText;
    boolean scrolledDown;
    private Toolbar toolbar;
    int counter = 0;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main_search);

        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);

        context = this;
        final Resources resources = context.getResources();

        //set toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.ic_back));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(false);
        }
        //set preferences
        settings = new UserPrefs(this);

        final LinearLayout adLayout = findViewById(R.id.adView);

        recyclerView = findViewById(R.id.recyclerView);

        toolbarText = toolbar.findViewById(R.id.toolbarText);
        toolbarText.setText(resources.getString(R.string.search));

        // Three columns laid out vertically.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MovieTransitionAdapter(this, clickGate);
        recyclerView.setAdapter(adapter);

        // Without a network only a toast is shown: no ads load and no scroll listener is added, so
        // later pages cannot load until the activity is recreated.
        if (!AppUtils.isNetworkAvailable(this))
            showToast(getResources().getString(R.string.connection_error));
        else {
            clickGate.showBanner(adLayout);
            clickGate.loadInterstitial();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy < 0)
                        scrolledDown = false;
                    else if (dy > 0)
                        scrolledDown = true;
                }

                // Checked only when the scroll state changes, not on every scrolled pixel.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                                                 int newState) {
                    int visibleItems = layoutManager.getChildCount();
                    int totalItems = layoutManager.getItemCount();
                    // Returns one first-visible position per column; only the first column's is
                    // used.
                    int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                    int firstVisibleItemPosition = 0;

                    if (firstVisibleItems != null && firstVisibleItems.length > 0)
                        firstVisibleItemPosition = firstVisibleItems[0];

                    // Loads the next page when the end is within three items: with 21 items, 6
                    // visible and the first at 12, 6 + 12 + 3 = 21 >= 21 triggers a fetch if
                    // hasMore is true and nothing is loading.
                    if (visibleItems + firstVisibleItemPosition + 3 >= totalItems
                            && hasMore
                            && !loading) {
                        searchMovies();
                    }
                }
            });
        }

    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setIconifiedByDefault(true);
        // Opens the search field at once instead of waiting for the icon to be tapped.
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getResources().getString(R.string.search_hint_movie));

        // These ids belong to the support SearchView's own layout; the lookups recolor its text
        // field and swap its close icon.
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.textsColor));
        searchText.setHintTextColor(Color.GRAY);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                // An empty submission sets query to null, so the following searchMovies call sends
                // nothing.
                if (s != null && !s.isEmpty())
                    query = s;
                else
                    query = null;
                page = 1;
                adapter.clear();
                // Incremented before the request, so any reply still pending for an earlier query
                // no longer matches and is ignored.
                searches++;
                searchMovies();
                // Called after every submit, whatever the search returns.
                clickGate.showRandomInterstitial();
                // Keeps the soft keyboard hidden once results are requested.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setSubmitButtonEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Needs searchView set by onCreateOptionsMenu; scroll-triggered calls meet this because
     * hasMore only becomes true after a submitted search replies.
     */
    private void searchMovies() {
        showProgress();
        searchView.clearFocus();
        if (query != null) {
            String url = ApiEndpoints.moviesUrl();
            Post post = new Post();

            // Properties passed in the request body
            post.type = "search";
            post.keyword = query;
            post.page = page;
            // Page size is 21 items, a multiple of the grid's 3 columns.
            post.count = 21;
            post.tokengoogle = settings.getAuth();

            loading = true;
            // Captures which submit this request belongs to, for the stale check in the listeners.
            final int search = searches;
            try {
                AndroidNetworking.post(url)
                        .setUserAgent(AppUtils.getUserAgent(this))
                        .addBodyParameter(post)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String rawResponse) {
                                // If the user submits "a" (searches 1) then "b" (searches 2)
                                // before "a" replies, the reply to "a" carries 1, returns here,
                                // and neither appends old items nor clears the flags of the
                                // request for "b".
                                if (search != searches)
                                    return;
                                hideProgress();
                                loading = false;
                                // Cleared first so that any reply not reporting "yes" ends paging.
                                hasMore = false;
                                try {
                                    String plainData = AppUtils.decryptAes(rawResponse, AppUtils.getPrimaryKey(), AppUtils.getZeroIv());

                                    // Replies of 100 characters or fewer are skipped without
                                    // parsing, leaving hasMore false.
                                    if (plainData.length() > 100) {
                                        Gson gson = new Gson();
                                        ApiResponse apiResponse = gson.fromJson(plainData,
                                                ApiResponse.class);

                                        // Only a positive result code is read as a successful
                                        // search.
                                        if (apiResponse != null && apiResponse.getResult() > 0) {
                                            FilmListResponse filmListResponse = apiResponse.getData();

                                            if (filmListResponse != null) {
                                                List<FilmItem> filmItems = filmListResponse.getItems();
                                                // A null item list throws NullPointerException,
                                                // which the catch below absorbs; an empty list adds
                                                // nothing and stops paging.
                                                if (filmItems.size() > 0) {
                                                    adapter.addItems(filmItems);
                                                    String more = filmListResponse.getMore();
                                                    if (more != null && more.equals("yes")) {
                                                        hasMore = true;
                                                        page++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (IllegalStateException | NullPointerException | JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // Runs after every accepted reply, even one that failed to parse.
                                AppUtils.fetchToken(context, null);
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (search != searches)
                                    return;
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                hasMore = false;
                            }
                        });
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                showToast(e.getMessage());
            } catch (Exception | Error e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }

        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The up arrow acts like back: it leaves with a slide animation unless an interstitial is
     * shown, and the event is consumed either way.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!clickGate.showRandomInterstitial()) {
                searchView.clearFocus();
                finish();
                overridePendingTransition(R.anim.from_left, R.anim.to_right);
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * When an interstitial is shown, back is swallowed and the search screen stays open.
     */
    public void onBackPressed() {
        if (!clickGate.showRandomInterstitial()) {
            searchView.clearFocus();
            finish();
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }

}
