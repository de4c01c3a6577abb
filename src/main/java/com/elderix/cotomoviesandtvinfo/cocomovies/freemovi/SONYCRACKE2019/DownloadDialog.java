package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadDialog extends AppCompatDialog {
    
    private final Context context;
    
    private final StreamInfo streamInfo;
    
    private final UserPrefs driveApi;
    
    private final ClickGate clickGate;
    
    private Resources resources;
    
    private String desc, title, fileName, link, name;
    
    private String driveId;
    
    private PlayStream playStream;
    
    private ArrayList<PlayList> playLists;
    
    public DownloadDialog(Context context, StreamInfo streamInfo, ClickGate clickGate) {
        super(context);
        this.context = context;
        this.streamInfo = streamInfo;
        this.clickGate = clickGate;
        driveApi = new UserPrefs(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_movie);

        resources = context.getResources();
        RelativeLayout openStream = findViewById(R.id.play);
        AppCompatTextView streamNameTextView = findViewById(R.id.title_play_text);
        RelativeLayout openDrive = findViewById(R.id.open_drive);
        RelativeLayout downloadMovie = findViewById(R.id.download);
        RelativeLayout copyLink = findViewById(R.id.copy_link);
        View lineOpenDrive = findViewById(R.id.line_open_drive);
        RelativeLayout sendTo = findViewById(R.id.download_with);
        View line = findViewById(R.id.line_download_with);

        title = streamInfo.title;
        name = streamInfo.name;
        desc = streamInfo.desc;
        link = streamInfo.link;
        driveId = streamInfo.driveId;

        playStream = new PlayStream();
        playLists = new ArrayList<>();

        fileName = title;
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        if(fileName.length() > 100) {
            fileName = fileName.substring(0, 100);
        }

        if(name != null) {
            streamNameTextView.setText(name);
            fileName = name.replaceAll("[\\\\/:*?\"<>|]", "_");
            playStream.title = name;
        } else {
            streamNameTextView.setText(title);
            fileName += ".mp4";
            playStream.title = title;
        }

        playStream.thumbnail = streamInfo.thumb;

        if(driveId != null) {
            openDrive.setVisibility(View.VISIBLE);
            lineOpenDrive.setVisibility(View.VISIBLE);
        } else {
            sendTo.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        downloadMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!clickGate.isBlocked()) {
                    downloadMovie();
                }
            }
        });

        sendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!clickGate.isBlocked()) {
                    shareLink();
                }
            }
        });
        
        openDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!clickGate.isBlocked()) {
                    openInDrive();
                }
            }
        });
        
        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!clickGate.isBlocked()) {
                    copyLink();
                }
            }
        });

        openStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!clickGate.isBlocked()) {
                    play();
                }
            }
        });
    }
    
    private void play() {
        if(driveId != null) {
            fetchDriveStream();
        } else {
            PlayList playList = new PlayList();
            playList.url = streamInfo.link;
            playList.quality = "HD";
            playLists.add(playList);
            playStream.playLists = playLists;
            launchPlayer();
        }
    }
    
    private void fetchDriveStream() {
        String driveUrl = "https://drive.google.com/file/d/" + driveId + "/view?usp=sharing";
        if (driveId != null) {
            AndroidNetworking.get(driveUrl)
                    .setUserAgent(AppUtils.getUserAgent(context))
                    .build().getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(Response response) {
                    boolean error = false;
                    try {
                        List<String> cookieLists = response.headers().values("set-cookie");
                        StringBuilder cookieSb = new StringBuilder();
                        for (String cl: cookieLists) {
                            String[] split = cl.split(";");
                            cookieSb.append(split[0]);
                            cookieSb.append("; ");
                        }
                        playStream.cookies = cookieSb.toString();
                        String page = AppUtils.replaceQualityTags(response.body().source().readUtf8());
                        Matcher match = Pattern.compile("\\[(.*?)\\]").matcher(page);
                        String fmt = null;
                        while (match.find()) {
                            if(StringUtils.contains(match.group(), "fmt_stream_map")) {
                                fmt = match.group();
                            }
                        }
                        if(fmt != null) {
                            JSONArray array = new JSONArray(fmt);
                            if(array.length() == 2) {
                                String streams = array.getString(1);
                                String[] splitStream;
                                Map<String, String> querySplit;
                                if(StringUtils.contains(streams, ",")) {
                                    splitStream = streams.split(",");
                                    if(splitStream.length > 0) {
                                        for (int i = 0; i < splitStream.length;i++) {
                                            querySplit = parseQuery(splitStream[i]);
                                            if(querySplit.size() > 0) {
                                                if(querySplit.containsKey("url") && querySplit.containsKey("type")) {
                                                    String url = decodeUrl(querySplit.get("url"));
                                                    String quality = decodeUrl(querySplit.get("quality"));
                                                    quality += " " + decodeUrl(querySplit.get("itag"));
                                                    
                                                    PlayList playList = new PlayList();
                                                    playList.quality = quality.toUpperCase();
                                                    playList.url = url;
                                                    playLists.add(playList);
                                                }
                                            }
                                        }
                                        playStream.playLists = playLists;
                                    } else {
                                        error = true;
                                    }
                                } else {
                                    querySplit = parseQuery(streams);
                                    if(querySplit.size() > 0) {
                                        if(querySplit.containsKey("url") && querySplit.containsKey("type")) {
                                            String url = decodeUrl(querySplit.get("url"));
                                            String quality = decodeUrl(querySplit.get("quality"));
                                            quality += " " + decodeUrl(querySplit.get("itag"));

                                            PlayList playList = new PlayList();
                                            playList.quality = quality.toUpperCase();
                                            playList.url = url;
                                            playLists.add(playList);
                                            playStream.playLists = playLists;
                                        } else {
                                            error = true;
                                        }
                                    } else {
                                        error = true;
                                    }
                                }
                            } else {
                                error = true;
                            }
                        } else {
                            error = true;
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        error = true;
                    }
                    if(!error) {
                        launchPlayer();
                    } else {
                        showToast(resources.getString(R.string.stream_unavailable));
                    }
                }

                @Override
                public void onError(ANError anError) {
                    showToast(resources.getString(R.string.stream_unavailable));
                }
            });
        }
    }
    
    private void launchPlayer() {
        Bundle playBundle = new Bundle();
        playBundle.putSerializable("playStream", playStream);
        Intent streamIntent = new Intent(context, MoviePlayer.class);
        streamIntent.putExtras(playBundle);
        context.startActivity(streamIntent);
        dismiss();
    }

    // Splits "k1=v1&k2=v2" into key/value pairs.
    private Map<String, String> parseQuery(String queryString) {
        String[] temp = queryString.split("&|=");
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < temp.length - 1; i++) {
            map.put(temp[i], temp[++i]);
        }
        return map;
    }

    private String decodeUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    private void copyLink() {
        String copyText;
        if(driveId != null) {
            copyText = "https://drive.google.com/file/d/" + driveId + "/view";
        } else {
            copyText = link;
        }
        
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(copyText, copyText);
        if(clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            showToast(resources.getString(R.string.copy_link_success));
            dismiss();
        } else {
            showToast(resources.getString(R.string.copy_link_failed));
        }
    }
    
    private boolean isDriveInstalled() {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.apps.docs", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }
    
    private void openInDrive() {
        String driveUrl = "https://drive.google.com/file/d/" + driveId + "/view";
        if (driveId != null) {
            try {
                if (isDriveInstalled()) {
                    Intent driveIntent = new Intent();
                    driveIntent.setClassName("com.google.android.apps.docs", "com.google.android.apps.docs.openurl.OpenUrlActivity");
                    driveIntent.setAction(Intent.ACTION_VIEW);
                    driveIntent.setData(Uri.parse(driveUrl));
                    context.startActivity(driveIntent);
                    dismiss();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(driveUrl));
                    context.startActivity(browserIntent);
                    dismiss();
                }
            } catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) {
                showToast(resources.getString(R.string.open_gdrive_error));
            }
        }
    }
    
    private void shareLink() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setDataAndType(Uri.parse(link), "video/*");
            context.startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.app_name)));
            dismiss();
        } catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) {
            showToast(resources.getString(R.string.no_apps));
        }
    }
    
    private boolean isDownloadManagerEnabled() {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.android.providers.downloads", PackageManager.GET_ACTIVITIES);
            int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    private void downloadMovie() {
        if(isDownloadManagerEnabled()) {
            if(driveId != null && !driveId.isEmpty()) {
                downloadFromDrive();
            } else {
                enqueueDownload(link);
            }
        } else {
            showToast(resources.getString(R.string.download_manager_disable));
        }
    }
    
    private void downloadFromDrive() {
        String downloadUrl = "https://"
                + driveApi.getDomain()
                + "/drive/v3/files/"
                + driveId
                + "?alt=media&key="
                + driveApi.getApiKey();
        
        // Redirects stay off so the Location header can be read.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(false);
        OkHttpClient client = builder.build();
        AndroidNetworking.head(downloadUrl)
                .setUserAgent(AppUtils.getUserAgent(context))
                .addHeaders(AppUtils.defaultHeaders())
                .setOkHttpClient(client)
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                boolean error = false;
                if (response != null) {
                    Headers headers = response.headers();
                    response.close();
                    if(headers != null) {
                        String locationHeader = headers.get("Location");
                        if(locationHeader != null && !locationHeader.isEmpty()) {
                            checkDownloadLink(locationHeader);
                        } else {
                            error = true;
                        }
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }
                
                if(error) {
                    showToast(resources.getString(R.string.download_limited));
                }
            }

            @Override
            public void onError(ANError anError) {
                showToast(resources.getString(R.string.download_limited));
            }
        });
    }
    
    private void checkDownloadLink(final String downloadUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(false);
        OkHttpClient client = builder.build();
        AndroidNetworking.head(downloadUrl)
                .setUserAgent(AppUtils.getUserAgent(context))
                .setOkHttpClient(client)
                .addHeaders(AppUtils.defaultHeaders())
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                boolean error = false;
                if (response != null) {
                    Headers headers = response.headers();
                    response.close();
                    if(headers != null) {
                        String contentHeader = headers.get("Content-Type");
                        if(contentHeader != null && !contentHeader.isEmpty()) {
                            if(!StringUtils.containsIgnoreCase(contentHeader, "application/json")) {
                                enqueueDownload(downloadUrl);
                            } else {
                                error = true;
                            }
                        } else {
                            error = true;
                        }
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }
                
                if(error) {
                    showToast(resources.getString(R.string.download_limited));
                }
            }

            @Override
            public void onError(ANError anError) {
                showToast(resources.getString(R.string.download_limited));
            }
        });
    }
    
    private void enqueueDownload(String downloadUrl) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        req.addRequestHeader("X-Origin", "https://developers.google.com");
        req.addRequestHeader("Referer", "https://content.googleapis.com/static/proxy" +
                ".html?usegapi=1");
        req.addRequestHeader("X-Referer", "https://developers.google.com");
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        req.setAllowedOverRoaming(false);
        req.setTitle(fileName);
        req.setDescription(resources.getString(R.string.app_name) + " " + context.getPackageName());
        req.setVisibleInDownloadsUi(true);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "/" + fileName);
        if(downloadManager != null) downloadManager.enqueue(req);
        dismiss();
    }
    
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
