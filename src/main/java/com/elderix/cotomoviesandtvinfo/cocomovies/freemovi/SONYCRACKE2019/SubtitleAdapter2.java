/*
 * RecyclerView adapter for one language's subtitles. A row whose title is "ads" becomes a Google
 * banner; any other row shows its details. Tapping a detail row runs a chain of steps. First it
 * loads that subtitle's page on the subtitle host and extracts the download path with a regex. It
 * then downloads the zip into memory, keyed by the row's link, and lists the zip's files in a
 * ZipDialog. The chosen file is written under the public Movies folder in a "subtitle" subfolder.
 * The shared progress bar stays visible from the first request until the zip response or a
 * failure. Cached bytes let a later tap on the same row skip both requests.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SubtitleAdapter2 extends RecyclerView.Adapter {

    private final ArrayList<Subscene> subscenes;
    private final Context context;
    private final ClickGate clickGate;
    private final ProgressBar progressBar;
    /**
     * Maps a row's page link to the complete downloaded zip bytes. The cache lives only as long as
     * this adapter instance and is never trimmed.
     */
    private ArrayMap<String, ByteArrayOutputStream> subtitleCache;

    SubtitleAdapter2(Context context, ArrayList<Subscene> subscenes, ClickGate clickGate, ProgressBar progressBar) {
        this.clickGate = clickGate;
        this.subscenes = subscenes;
        this.context = context;
        this.progressBar = progressBar;
        this.subtitleCache = new ArrayMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubtitleViewHolder) holder, position);
    }

    public SubtitleViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subscene_adapter, parent, false);
        return new SubtitleViewHolder(itemView);
    }

    public void bindItem(SubtitleViewHolder holder, int position) {
        Subscene subscene = subscenes.get(position);
        String title = subscene.title;
        // StringUtils.equals is null-safe, so a null title is not taken as an ad row.
        if (StringUtils.equals(title, "ads")) {
            holder.ads.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            if (clickGate != null) {
                clickGate.showBanner(holder.ads);
            }
        } else {
            holder.ads.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            // Set data view.
            String owner = subscene.owner;
            // Dots become spaces for display, so "Movie.2019.720p" reads "Movie 2019 720p"; the
            // stored title is unchanged.
            String titleSub = title.replace(".", " ");
            final String link = subscene.link;
            final String lang = subscene.language;
            final String desc = subscene.desc;
            holder.title.setText(titleSub);
            holder.language.setText(lang);
            holder.owner.setText(owner);
            // On Android N and later the flags overload of Html.fromHtml is used; older versions
            // only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.desc.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.desc.setText(Html.fromHtml(desc));
            }
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A download starts only when clickGate is non-null and did not take the click
                    // for an interstitial.
                    if (clickGate != null && !clickGate.showRandomInterstitial()) {
                        // A cached link goes straight to the entry list; otherwise both network
                        // steps run.
                        if (subtitleCache.containsKey(link)) {
                            showZipEntries(link);
                        } else {
                            downloadSubtitle(link);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return subscenes.size();
    }

    private void downloadSubtitle(final String link) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            // The page request sends the app's user agent and skips the HTTP cache, so each
            // uncached tap fetches the page again.
            final ANRequest.GetRequestBuilder request = AndroidNetworking
                    .get("https://subscene.com" + link)
                    .setUserAgent(AppUtils.getUserAgent(context))
                    .doNotCacheResponse();
            // Only on API 19 exactly, the request uses the client from AppUtils.createHttpClient
            // instead of the library default.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                request.setOkHttpClient(AppUtils.createHttpClient());
            }
            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String page) {
                    // The capture is non-greedy, so it stops at the first closing quote. It
                    // returns the href of the first link marked rel="nofollow" whose onclick
                    // starts with DownloadSubtitle; in href="/x/dl" rel="nofollow"
                    // onclick="DownloadSubtitle…" it captures "/x/dl". With no match, the progress
                    // bar is hidden and nothing else happens.
                    final Pattern PATTERN = Pattern.compile("href=\"(.*?)\" rel=\"nofollow\" onclick=\"DownloadSubtitle");
                    Matcher matcher = PATTERN.matcher(page);
                    if (matcher.find()) {
                        String downloadPath = matcher.group(1);
                        // The zip is cached under the original page link, not under the download
                        // path, so the check in bindItem finds it on the next tap.
                        fetchSubtitleZip(link, downloadPath);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    progressBar.setVisibility(View.GONE);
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

    private void fetchSubtitleZip(final String link, String path) {
        try {
            final ANRequest.GetRequestBuilder request = AndroidNetworking
                    .get("https://subscene.com" + path)
                    .setUserAgent(AppUtils.getUserAgent(context))
                    .doNotCacheResponse();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                request.setOkHttpClient(AppUtils.createHttpClient());
            }
            request.build().getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(Response response) {
                    // The progress bar is hidden as soon as any response arrives. A failed status
                    // or empty body then ends silently, with no cache entry and no dialog.
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                InputStream remoteInput = body.byteStream();
                                if (remoteInput != null) {
                                    // Read data stream from input and write to byte array output.
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int count;
                                    // read returns -1 at end of stream, which ends the loop. Each
                                    // chunk of up to 1024 bytes is appended, so the whole zip ends
                                    // up in memory.
                                    while ((count = remoteInput.read(buffer)) > -1) {
                                        byteArrayOutputStream.write(buffer, 0, count);
                                    }
                                    byteArrayOutputStream.flush();
                                    subtitleCache.put(link, byteArrayOutputStream);
                                    showZipEntries(link);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    progressBar.setVisibility(View.GONE);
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

    /**
     * Builds two separate streams over copies of the cached bytes. The first is consumed to list
     * entry names. The second stays unread for the dialog callback, so saveSubtitle can scan the
     * zip from the start.
     */
    private void showZipEntries(String key) {
        try {
            // A key missing from the cache gives null here. The resulting NullPointerException is
            // caught below and only logged.
            ByteArrayOutputStream byteArrayOutputStream = subtitleCache.get(key);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            final ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ZipInputStream zipIn = new ZipInputStream(byteArrayInputStream);
            ZipEntry entry;
            ArrayList<String> entryNames = new ArrayList<>();
            while ((entry = zipIn.getNextEntry()) != null) {
                // Directory entries are skipped, so the dialog lists only files. A zip with no
                // files shows no dialog at all.
                if (!entry.isDirectory()) {
                    entryNames.add(entry.getName());
                }
                zipIn.closeEntry();
            }
            zipIn.close();
            if (entryNames.size() != 0) {
                new ZipDialog(context, entryNames, new ZipDialog.ZipSelectListener() {
                    @Override
                    public void onZipPicked(String selected) {
                        saveSubtitle(byteArrayInputStream2, selected);
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSubtitle(InputStream inputStream, String path) {
        try {
            File moviesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            // Any character other than letters, digits, dot and hyphen becomes an underscore, so
            // "Sub Folder/My Movie (2019).srt" is saved as "Sub_Folder_My_Movie__2019_.srt". This
            // also flattens zip paths into a single file name inside the subtitle folder.
            String pathFix = path.replaceAll("[^a-zA-Z0-9.\\-]", "_");
            // mkdir creates one level only. Each folder is either found or created, with its own
            // failure toast.
            if (moviesFolder.exists() || moviesFolder.mkdir()) {
                File file = new File(moviesFolder.getAbsolutePath() + "/subtitle");
                if (file.exists() || file.mkdir()) {
                    File sub = new File(file.getAbsolutePath() +  "/" + pathFix);
                    // An existing file of the same name is never overwritten; the user gets the
                    // exists message instead.
                    if (!sub.exists()) {
                        ZipInputStream zipInputStream;
                        try {
                            zipInputStream = new ZipInputStream(inputStream);
                            ZipEntry entry;
                            byte[] buffer = new byte[1024];
                            while ((entry = zipInputStream.getNextEntry()) != null) {
                                if (!entry.isDirectory()) {
                                    // The match uses the entry's original, unsanitised name, as
                                    // picked in the dialog. Only the first match is written, and
                                    // the loop stops there. If no entry matches, no toast appears.
                                    if (StringUtils.equals(entry.getName(), path)) {
                                        FileOutputStream output = new FileOutputStream(sub.getAbsolutePath());
                                        int read;
                                        try {
                                            while ((read = zipInputStream.read(buffer)) != -1) {
                                                output.write(buffer, 0, read);
                                            }
                                        } finally {
                                            // The output is closed in finally, so a write error
                                            // still releases the file before the inner catch
                                            // reports failure.
                                            output.close();
                                        }
                                        // Success is judged only by whether the file now exists.
                                        if (sub.exists()) {
                                            showToast(context.getResources().getString(R.string.subscene_success));
                                        } else {
                                            showToast(context.getResources().getString(R.string.subscene_failed));
                                        }
                                        break;
                                    }
                                }
                                zipInputStream.closeEntry();
                            }
                            zipInputStream.close();
                        } catch (Exception e) {
                            showToast(context.getResources().getString(R.string.subscene_failed));
                        }
                    } else {
                        showToast(context.getResources().getString(R.string.subscene_exists));
                    }
                } else {
                    showToast(context.getResources().getString(R.string.subscene_create_folder_subtitle_failed));
                }
            } else {
                showToast(context.getResources().getString(R.string.subscene_create_folder_movie_failed));
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            showToast(e.getMessage());
        } catch (Exception | Error e) {
            e.printStackTrace();
            showToast(e.getMessage());
        }
    }

    /**
     * All user messages use the long toast duration.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Each row holds two containers, ads and content. bindItem shows one and hides the other,
     * because recycled holders can switch between ad rows and subtitle rows.
     */
    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView language;
        private final AppCompatTextView title;
        private final AppCompatTextView owner;
        private final AppCompatTextView desc;
        private final LinearLayout ads;
        private final LinearLayoutCompat content;

        private SubtitleViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            title = itemView.findViewById(R.id.title);
            owner = itemView.findViewById(R.id.owner);
            language = itemView.findViewById(R.id.language);
            ads = itemView.findViewById(R.id.ads);
            desc = itemView.findViewById(R.id.desc);
        }
    }

}
