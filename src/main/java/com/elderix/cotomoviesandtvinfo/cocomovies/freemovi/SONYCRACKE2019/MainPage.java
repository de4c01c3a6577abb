/*
 * Shows a three-column grid of movies fetched one page at a time, filtered by a category and a
 * genre or by a search keyword. The fields categoryId, genreId, keyword, page, loading and hasMore
 * are shared: dialogs and pull-to-refresh reset them and call loadMovies, whose reply appends
 * items and advances page, while the scroll listener asks for the next page near the end of the
 * list. Most methods act only when Core.signed is true and prefs.getPipe() is false; with pipe
 * set, only the category menu is shown. Where clickGate.showInterstitial() is checked, a true
 * result uses up the tap.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class MainPage extends BaseActivity {
    private ActionBar actionBar;
    private AppCompatTextView toolbarText;
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar progressBar;
    private StaggeredGridLayoutManager layoutManager;
    private MovieAdapter adapter;
    private LinearLayout adView;
    private Context context;
    private Resources resources;
    private UserPrefs prefs;

    /**
     * Parallel arrays from resources: the id and name at the same index describe the same category
     * or genre.
     */
    private String[] categoryIds;
    private String[] genreIds;
    private String[] categoryNames;
    private String[] genreNames;

    /**
     * The current filter: loadMovies reads these, the dialogs change them, and updateTitle shows
     * the two names.
     */
    private String categoryId;
    private String categoryName;
    private String genreId;
    private String genreName;
    /**
     * When non-null, loadMovies runs a search instead of a category listing; the category and
     * genre dialogs reset it to null.
     */
    private String keyword;
    /**
     * The next page to request, starting at 1. It advances only when a reply says more pages
     * exist, and every filter change or refresh resets it to 1 along with the adapter.
     */
    private int page = 1;
    /**
     * loading is true while a request is in flight; hasMore is true only after a reply marked
     * more. The scroll listener needs hasMore set and loading clear before it loads, so scrolling
     * never starts a second overlapping request.
     */
    private boolean loading = false;
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_page);


        prefs = new UserPrefs(this);

        context = this;
        resources = getResources();

        Toolbar toolbar = findViewById(R.id.toolbar);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setElevation(0.0f);
            actionBar.setHomeButtonEnabled(false);
        }

        toolbarText = toolbar.findViewById(R.id.toolbarText);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        // In pipe mode the grid is never built and only the category menu is offered; the fields
        // set up in the last branch stay null, which is why later methods check the signature and
        // pipe again.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(context, resources.getString(R.string.connection_error));
        } else if (!Core.signed(this)) {
            // nothing is shown for an unsigned build
        } else if (prefs.getPipe()) {
            showCategoryDialog();
        } else {
            // Only this branch makes the content visible.
            coordinatorLayout.setVisibility(View.VISIBLE);
            // Order matters: initCategories finds adView and picks the default ids, so it must
            // come before showBanner, updateTitle and loadMovies; setupRecyclerView creates the
            // adapter that loadMovies's reply fills.
            initCategories();
            setupActionBar();
            setupRecyclerView();

            clickGate.showBanner(adView);
            clickGate.loadInterstitial();

            showNotice();
            updateTitle();
            loadMovies();

            // If the interstitial shows, it takes the tap; otherwise tapping the toolbar scrolls
            // the grid back to the top.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGate.showInterstitial()) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            });

            toolbarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickGate.showInterstitial()) {
                        showCategoryDialog();
                    }
                }
            });

            setupSwipeRefresh();
        }
    }

    private void setupSwipeRefresh() {
        final SwipeRefreshLayout refreshLayout = findViewById(R.id.contentView);
        // The swipe indicator is stopped at once and the separate progress bar shows the load.
        // page, list and hasMore are reset so the reload starts from page 1, and the
        // interstitial's result does not block it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clickGate.showInterstitial();
                refreshLayout.setRefreshing(false);
                page = 1;
                adapter.clearItems();
                hasMore = false;
                loadMovies();
            }
        });
    }

    private void setupActionBar() {
        // Shows the progress bar before the first request starts; the home icon set here acts as
        // the genre button in onOptionsItemSelected.
        showProgress();
        if (Core.signed(this) && !prefs.getPipe()) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_hd));
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
    }

    private void setupRecyclerView() {
        if (Core.signed(this) && !prefs.getPipe()) {
            recyclerView = findViewById(R.id.recyclerView);
            // Three columns; loadMovies asks for 21 items, so a full page fills seven rows.
            layoutManager = new StaggeredGridLayoutManager(3,
                    StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new MovieAdapter(this, clickGate);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Runs on scroll-state changes, not on every scrolled pixel. With the first
                    // visible item at 10, 9 visible children and 21 items, 10 + 9 + 3 = 22 >= 21,
                    // so the next page is requested if hasMore is set and no load is running.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // Returns one position per span; passing null lets the manager allocate the
                    // array, and only the first span's position is used.
                    int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                    int firstVisibleItem = 0;
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        firstVisibleItem = firstVisibleItems[0];
                    }

                    if (firstVisibleItem + visibleItemCount + 3 >= totalItemCount) {
                        if (!hasMore) {
                            return;
                        }

                        if (loading) {
                            return;
                        }

                        loadMovies();
                    }
                }
            });
        }
    }

    private void initCategories() {
        if (Core.signed(this) && !prefs.getPipe()) {
            adView = findViewById(R.id.adView);
            categoryIds = resources.getStringArray(R.array.category_id);
            genreIds = resources.getStringArray(R.array.genre_id);
            genreNames = resources.getStringArray(R.array.genre_name);
            categoryNames = resources.getStringArray(R.array.category_name);
            // The first entry of each array is the default selection until a dialog changes it.
            categoryId = categoryIds[0];
            categoryName = categoryNames[0];
            genreId = genreIds[0];
            genreName = genreNames[0];
        }
    }

    private void showNotice() {
        if (Core.signed(this)) {
            if (!prefs.getPipe()) {
                AppUtils.fetchStatus(this, new AppUtils.StatusCallback() {
                    @Override
                    public void onStatus(ApiMessage apiMessage) {
                        // Only a non-null status message builds a RateDialog2.
                        if (apiMessage != null) {
                            new RateDialog2(context, apiMessage);
                        }
                    }
                });
            } else {
                AppUtils.showToast(context, resources.getString(R.string.look));
            }
        }
    }

    private void showGenreDialog() {
        if (Core.signed(this)) {
            if (!prefs.getPipe()) {
                GenreDialog genreDialog = new GenreDialog(context,
                        clickGate, new GenreDialog.OnGenreSelectedListener() {
                    @Override
                    public void onGenreSelected(int position) {
                        // Only a change to a different genre reloads; picking the current genre,
                        // or any pick while genreId is null, does nothing.
                        String newGenreId = genreIds[position];
                        boolean isDifferent = false;
                        if (MainPage.this.genreId != null) {
                            if (!MainPage.this.genreId.equals(newGenreId)) {
                                isDifferent = true;
                            }
                        }

                        if (isDifferent) {
                            genreId = genreIds[position];
                            genreName = genreNames[position];
                            // Clearing keyword makes loadMovies use the genre listing instead of a
                            // search, and page 1 with a cleared adapter starts the list over.
                            keyword = null;
                            page = 1;
                            adapter.clearItems();
                            loadMovies();
                            clickGate.showInterstitial();
                            updateTitle();
                        }
                    }
                });
                genreDialog.setCanceledOnTouchOutside(false);
                genreDialog.show();
            } else {
                AppUtils.showToast(context, resources.getString(R.string.look));
            }
        }
    }

    private void updateTitle() {
        if (toolbarText != null) {
            // Joins the two names with a space: category A and genre B show as "A B".
            toolbarText.setText(categoryName + " " + genreName);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadMovies() {
        if (Core.signed(this)) {
            if (!prefs.getPipe()) {
                String uri;
                Post post;

                // A search posts the keyword with the stored auth token to the movies endpoint;
                // otherwise the updated listing for genreId is posted to the base url plus
                // categoryId.
                if (keyword != null) {
                    post = new Post();
                    post.type = "search";
                    post.keyword = keyword;
                    post.page = page;
                    post.count = 21;
                    post.tokengoogle = prefs.getAuth();

                    uri = ApiEndpoints.moviesUrl();
                } else {
                    post = new Post();
                    post.type = "updated";
                    post.genres = genreId;
                    post.page = page;
                    post.count = 21;

                    uri = ApiEndpoints.baseUrl() + categoryId;
                }

                showProgress();
                // Set before sending, so the scroll listener will not start another request until
                // a reply or error clears it.
                loading = true;
                AndroidNetworking.post(uri)
                        .setUserAgent(AppUtils.getUserAgent(this))
                        .addBodyParameter(post)
                        .build()
                        .getAsString(new StringRequestListener() {

                            @Override
                            public void onResponse(String rawString) {
                                hideProgress();
                                loading = false;
                                // hasMore is cleared on every reply and set again only below, so a
                                // short, empty, failed or final page stops further scroll loads.
                                hasMore = false;

                                try {
                                    // The body is AES-decrypted with the key and IV that AppUtils
                                    // returns, then parsed as JSON.
                                    String response = AppUtils.decryptAes(rawString,
                                            AppUtils.getPrimaryKey(),
                                            AppUtils.getZeroIv());

                                    // Decrypted text of 100 characters or fewer is ignored without
                                    // a message, leaving the list unchanged.
                                    if (response.length() > 100) {
                                        ApiResponse apiResponse = new Gson().fromJson(response,
                                                ApiResponse.class);
                                        if (apiResponse != null) {
                                            // A result above 0 with a non-empty item list is
                                            // appended; page advances only when more equals yes,
                                            // so the next scroll asks for the following page.
                                            if (apiResponse.getResult() > 0) {
                                                FilmListResponse filmList = apiResponse.getData();

                                                if (filmList != null) {
                                                    List<FilmItem> movies = filmList.getItems();
                                                    if (movies.size() > 0) {
                                                        adapter.addItems(movies);

                                                        String more = filmList.getMore();
                                                        if (more != null && more.equals("yes")) {
                                                            hasMore = true;
                                                            page++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (IllegalStateException | NullPointerException | JsonSyntaxException exception) {
                                    // A parse or null error shows the error toast and resets the
                                    // flags the same way a network error does.
                                    exception.printStackTrace();

                                    AppUtils.showToast(context, getString(R.string.checkos));
                                    hideProgress();
                                    loading = false;
                                    hasMore = false;
                                }

                                // Runs after every reply, successful or not, because it sits after
                                // the try block; the error path does not call it.
                                AppUtils.fetchToken(context, null);
                            }

                            @Override
                            public void onError(ANError anError) {
                                // A network error keeps page unchanged and clears hasMore, so only
                                // a refresh or a new filter tries again.
                                AppUtils.showToast(context, getString(R.string.checkos));
                                hideProgress();
                                loading = false;
                                hasMore = false;
                            }
                        });
            } else {
                AppUtils.showToast(context, resources.getString(R.string.look));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home opens the genre dialog unless an interstitial shows or pipe mode is on.
                if (!clickGate.showInterstitial() && !prefs.getPipe()) {
                    showGenreDialog();
                }
                break;
            }
            case R.id.search: {
                startActivity(new Intent(this, Search.class));
                break;
            }
        }

        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly: it shows an interstitial or the category menu,
        // whose first entry exits.
        if (!clickGate.showInterstitial()) {
            showCategoryDialog();
        }
    }

    private void showCategoryDialog() {
        MenuDialog menuDialog = new MenuDialog(context,
                clickGate, new MenuDialog.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(int position) {
                // Position 0 exits, 1 and 2 switch to the first or second category, and 3 scrolls
                // to the top.
                switch (position) {
                    case 0: {
                        exitApp();
                        break;
                    }

                    case 1: {
                        boolean isDifferent = false;
                        // A null categoryId, as in pipe mode where initCategories never ran,
                        // leaves isDifferent false, so the unset id arrays are never read.
                        if (MainPage.this.categoryId != null) {
                            if (!MainPage.this.categoryId.equals(categoryIds[0])) {
                                isDifferent = true;
                            }
                        }

                        if (isDifferent) {
                            categoryId = categoryIds[0];
                            // categoryName is replaced only when it is already set; otherwise it
                            // stays null.
                            if (categoryName != null) {
                                categoryName = categoryNames[0];
                            }
                            keyword = null;
                            page = 1;
                            adapter.clearItems();
                            loadMovies();
                            clickGate.showInterstitial();
                            updateTitle();
                            showNotice();
                        }
                        break;
                    }

                    case 2: {
                        boolean isDifferent = false;
                        if (MainPage.this.categoryId != null) {
                            if (!MainPage.this.categoryId.equals(categoryIds[1])) {
                                isDifferent = true;
                            }
                        }

                        // The same reset as the first category, but without showing an
                        // interstitial.
                        if (isDifferent) {
                            categoryId = categoryIds[1];
                            if (categoryName != null) {
                                categoryName = categoryNames[1];
                            }
                            keyword = null;
                            page = 1;
                            adapter.clearItems();
                            loadMovies();
                            updateTitle();
                            showNotice();
                        }
                        break;
                    }
                    case 3: {
                        // recyclerView is null in pipe mode, so the scroll is skipped there.
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                        break;
                    }
                }
            }
        });

        // The menu shows only for a signed install; in pipe mode an outside touch cannot cancel
        // it, so the user must pick an entry.
        if (Core.signed(this)) {
            if (!prefs.getPipe()) {
                menuDialog.setCanceledOnTouchOutside(true);
            } else {
                menuDialog.setCanceledOnTouchOutside(false);
            }

            menuDialog.show();
        }
    }
}
