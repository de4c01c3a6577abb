/*
 * Plays a video full screen with ExoPlayer. The PlayStream extra supplies the title, artwork URL,
 * cookies, a subtitle path and a list of quality playlists. setupQuality builds a popup menu from
 * the playlists and starts the first entry at position 0. prepareMedia is the one path that turns
 * currentUrl and subtitleUrl into a media source, prepares the player, seeks and starts playback.
 * Quality and subtitle changes call it again with the current position, so playback resumes where
 * it was. A Handler loop, restarted on each player state change, offers clickGate an interstitial
 * every second full minute and pauses playback if one is shown.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MoviePlayer extends AppCompatActivity
{
    static
    {
        // Lets vector drawables from resources be used through the compat layer on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SimpleExoPlayer player;

    private PlayStream playStream;
    private ArrayList<PlayList> playLists;
    private String cookies;
    /**
     * This is a file system path, not a URL. prepareMedia wraps it with Uri.fromFile.
     */
    private String subtitleUrl = null;
    /**
     * Stays empty until setupQuality copies in the first playlist's URL. onQualitySelected
     * compares against it to skip reloading the same stream.
     */
    private String currentUrl = "";
    private String thumbnailUrl;

    private PopupMenu qualityMenu;
    private ImageView settingButton;
    private ProgressBar progressBar;
    private Handler handler;
    private View decorView;

    private PlayerView playerView;
    private ClickGate clickGate;
    /**
     * Reposted by updateProgress, so the callback re-arms itself for as long as playback
     * continues.
     */
    private final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            updateProgress();
        }
    };
    /**
     * Holds the last even minute at which an interstitial was offered. Seeking backward does not
     * reset it, so earlier milestones never fire again.
     */
    private int lastMinute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Below Lollipop a separate layout is used. Both must contain the same view ids looked up
        // below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            setContentView(R.layout.movie_player_kit);
        }
        else
        {
            setContentView(R.layout.movie_player);
        }

        // Keeps the screen on for as long as the window is showing, so the display does not sleep
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(systemUiFlags());

        clickGate = new ClickGate(this);
        // The interstitial is loaded ahead of time, so that later showInterstitial calls can show
        // it.
        clickGate.loadInterstitial();

        playerView = findViewById(R.id.playerView);

        TextView title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar);
        settingButton = findViewById(R.id.setting);
        ImageView subtitle = findViewById(R.id.subtitle);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl control = new DefaultLoadControl();
        // Uses an adaptive track selector with the default load control and renderers.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(control).build();

        handler = new Handler();

        playerView.setPlayer(player);

        // The listener is added before setupQuality prepares media, so the first buffering and
        // ready states reach updateProgress.
        addPlayerListener();

        // The launching intent must carry a PlayStream under "playStream". There is no null check
        // here.
        playStream = (PlayStream) getIntent().getExtras().getSerializable("playStream");
        thumbnailUrl = playStream.thumbnail;
        cookies = playStream.cookies;

        String titleText = playStream.title;
        playLists = playStream.playLists;
        subtitleUrl = playStream.subtitle;

        if (titleText != null)
        {
            title.setText(titleText);
        }

        loadArtwork();

        // Must run after playLists is set. It reads entry 0, so an empty list throws, and it
        // starts playback.
        setupQuality();

        settingButton.setOnClickListener(v -> onSettingClick(v));
        subtitle.setOnClickListener(v -> onSubtitleClick(v));
    }

    private void onSettingClick(@SuppressWarnings("unused") View v)
    {
        if (qualityMenu != null)
        {
            qualityMenu.show();
        }
    }

    private void onSubtitleClick(@SuppressWarnings("unused") View v)
    {
        if (player != null)
        {
            // Playback is paused while the dialog is open. Choosing a subtitle resumes it through
            // prepareMedia.
            player.setPlayWhenReady(false);
        }
        showSubtitleDialog();
    }

    private void showSubtitleDialog()
    {
        SubtitleSelectDialog dialog = new SubtitleSelectDialog(this, subtitle -> applySubtitle(subtitle));
        dialog.show();
    }

    /**
     * Saves the choice on playStream as well, then rebuilds the media at the current position, so
     * the new subtitle takes effect without a restart.
     */
    private void applySubtitle(String subtitle)
    {
        playStream.subtitle = subtitle;
        subtitleUrl = playStream.subtitle;
        prepareMedia(player.getCurrentPosition());
    }

    private void setupQuality()
    {
        qualityMenu = new PopupMenu(this, settingButton);
        for (int i = 0; i < playLists.size(); ++i)
        {
            PlayList item = playLists.get(i);
            // The item id and the order are both the playlist index, which lets onQualitySelected
            // map a click back to its entry.
            qualityMenu.getMenu().add(0, i, i, item.quality);
        }
        qualityMenu.setOnMenuItemClickListener(item -> onQualitySelected(item));
        currentUrl = playLists.get(0).url;
        prepareMedia(0L);
    }

    /**
     * Picking the quality already playing does nothing. The click is always reported as handled.
     */
    private boolean onQualitySelected(MenuItem item)
    {
        int idx = item.getItemId();
        String link = playLists.get(idx).url;

        if (!StringUtils.equals(currentUrl, link))
        {
            long position = player.getCurrentPosition();
            player.setPlayWhenReady(false);
            currentUrl = link;
            prepareMedia(position);
        }
        return true;
    }

    private void updateProgress()
    {
        if (player != null)
        {
            player.getDuration();
        }
        long position = player == null ? 0 : player.getCurrentPosition();
        // position / 60000 is long integer division, so the floor does not change it. For example,
        // 245000 ms gives 4. With lastMinute 2, that is greater and even, so lastMinute becomes 4
        // and an interstitial is offered.
        double minutes = Math.floor(position / 60000);

        // Every second full minute of playback, give the gate a chance to pause
        if (minutes > 0 && (minutes > lastMinute) && (minutes % 2 == 0))
        {
            lastMinute = (int) minutes;
            Log.d("MoviePlayer", "" + minutes);
            pauseAtMilestone();
        }

        handler.removeCallbacks(progressUpdater);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Idle and ended stop the polling loop until a state change calls updateProgress again.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED && player.getPlayWhenReady())
        {
            long delayMs;
            // Example: at 12300 ms the delay is 1000 - 300 = 700 ms. At 12850 ms it would be 150,
            // which is under 200, so it becomes 1150 and avoids firing almost at once. While
            // buffering, the delay is a flat 1000 ms.
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY)
            {
                // Schedule the next update near the next whole second
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200)
                {
                    delayMs += 1000;
                }
            }
            else
            {
                delayMs = 1000;
            }
            handler.postDelayed(progressUpdater, delayMs);
        }
    }

    private void addPlayerListener()
    {
        player.addListener(new Player.EventListener()
        {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
            {
            }

            @Override
            public void onLoadingChanged(boolean isLoading)
            {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                // Each state change re-runs updateProgress, which restarts the polling loop after
                // it stopped on idle, ended or pause.
                updateProgress();
                switch (playbackState)
                {
                    // Buffering shows the spinner, ready hides it, and ended rewinds to the start.
                    case Player.STATE_BUFFERING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_ENDED:
                        player.setPlayWhenReady(false);
                        player.seekTo(0L);
                        break;
                    case Player.STATE_READY:
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error)
            {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters)
            {
            }
        });
    }

    /**
     * Downloads the thumbnail as a bitmap and sets it as the player view's default artwork. A
     * missing or empty URL skips the request, and a failed download is ignored.
     */
    private void loadArtwork()
    {
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty())
        {
            AndroidNetworking.get(thumbnailUrl)
                    .setUserAgent(AppUtils.getUserAgent(this))
                    .build()
                    .getAsBitmap(new BitmapRequestListener()
                    {
                        @Override
                        public void onResponse(Bitmap bitmap)
                        {
                            playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
                        }

                        @Override
                        public void onError(ANError anError)
                        {
                        }
                    });
        }
    }

    /**
     * Content and file URIs are read locally. Anything else goes over HTTP with the stored
     * cookies.
     */
    private void prepareMedia(long position)
    {
        boolean isLocal = currentUrl.startsWith("file://") || currentUrl.startsWith("content://");
        Uri uri = Uri.parse(currentUrl);

        ProgressiveMediaSource videoSource = null;
        if (isLocal)
        {
            try
            {
                // Opening and then closing the file checks that it can be read before a source is
                // built. If it cannot, a toast is shown and nothing is prepared, so the player
                // keeps whatever it had before.
                DataSpec dataSpec = new DataSpec(uri);
                final FileDataSource fileSource = new FileDataSource();
                fileSource.open(dataSpec);
                fileSource.close();

                // The factory hands back the same FileDataSource instance on every call.
                DataSource.Factory dataSource = new DataSource.Factory()
                {
                    @Override
                    public DataSource createDataSource()
                    {
                        return fileSource;
                    }
                };

                DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
                videoSource = new ProgressiveMediaSource.Factory(dataSource, extractor).createMediaSource(MediaItem.fromUri(uri));
            }
            catch (FileDataSource.FileDataSourceException e)
            {
                e.printStackTrace();
                AppUtils.showToast(this, getString(R.string.stream_unavailable));
                return;
            }
        }
        else
        {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Uses the app user agent, 50000 ms connect and read timeouts, and allows redirects
            // between HTTP and HTTPS.
            DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(
                                                 Util.getUserAgent(this, "Android"),
                                                 bandwidthMeter,
                                                 50000,
                                                 50000,
                                                 true);
            if (cookies != null)
            {
                // The cookie header is added to every request made by this factory.
                factory.getDefaultRequestProperties().set("Cookie", cookies);
            }
            DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(factory, extractor).createMediaSource(MediaItem.fromUri(uri));
        }

        if (subtitleUrl != null && !subtitleUrl.isEmpty())
        {
            try
            {
                Uri subUri = Uri.fromFile(new File(subtitleUrl));
                DataSpec dataSpec = new DataSpec(subUri);
                final FileDataSource fileSource = new FileDataSource();
                fileSource.open(dataSpec);
                fileSource.close();
                DataSource.Factory dataSource = new DataSource.Factory()
                {
                    @Override
                    public DataSource createDataSource()
                    {
                        return fileSource;
                    }
                };

                // The subtitle file is declared as SubRip in English.
                MediaItem.Subtitle subtitle = new MediaItem.Subtitle(
                                                         subUri, MimeTypes.APPLICATION_SUBRIP, "en", Format.NO_VALUE);
                SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSource)
                                                              .createMediaSource(subtitle, C.TIME_UNSET);
                // The video and subtitle sources are merged so that both play on one timeline. If
                // the subtitle file cannot be opened, the video is prepared alone.
                MergingMediaSource mergedSource = new MergingMediaSource(videoSource, subtitleSource);
                player.prepare(mergedSource);
            }
            catch (FileDataSource.FileDataSourceException e)
            {
                e.printStackTrace();
                AppUtils.showToast(this, getString(R.string.error_info, e.getMessage()));
                player.prepare(videoSource);
            }
        }
        else
        {
            player.prepare(videoSource);
        }

        // A position of 0 starts from the beginning without a seek. Quality and subtitle changes
        // pass the saved position instead.
        if (position > 0)
        {
            player.seekTo(position);
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Pauses and stops the player before releasing it, so it must not be used afterwards.
     * onDestroy also calls this after onBackPressed has already done so.
     */
    private void releasePlayer()
    {
        player.setPlayWhenReady(false);
        player.stop();
        player.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // Focus comes back after dialogs and the popup menu. The flags are applied again so
            // the system bars hide.
            decorView.setSystemUiVisibility(systemUiFlags());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    public void onDestroy()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        clickGate.destroyBanners();
        // The polling callback is removed before the player is released, so updateProgress cannot
        // run against a released player.
        handler.removeCallbacks(progressUpdater);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * If an interstitial is shown, playback is paused and true is returned. Otherwise the player
     * is left alone.
     */
    private boolean pauseIfNeeded()
    {
        if (clickGate.showInterstitial())
        {
            player.setPlayWhenReady(false);
            return true;
        }

        return false;
    }

    /**
     * Called from updateProgress at each even-minute milestone. It pauses playback only when an
     * interstitial is actually shown.
     */
    private boolean pauseAtMilestone()
    {
        if (clickGate.showInterstitial())
        {
            player.setPlayWhenReady(false);
            return true;
        }

        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets playback to resume every time the activity returns, including the first start after
        // onCreate.
        player.setPlayWhenReady(true);
    }

    @Override
    public void onBackPressed()
    {
        // If an interstitial is shown, back only pauses. Otherwise the player is released and the
        // activity closes.
        if (!pauseIfNeeded())
        {
            releasePlayer();
            finish();
        }
    }

    // Immersive full-screen system UI flags
    private int systemUiFlags()
    {
        // Hides the status and navigation bars and lays out content beneath them. Sticky immersive
        // mode lets a swipe reveal the bars briefly, after which they hide again.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
