package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

public class StreamResolver  {

    private final Context context;
    private final ChapterInfo chapter;
    private final ArrayList< StreamInfo > streams;
    private final UserPrefs tokenStore;
    private final StreamsCallback callback;
    private int index = 0;
    private  ArrayList<FileItem> pendingLinks;
    private ArrayList< String > seenDriveIds = new ArrayList<>();

    public interface StreamsCallback {
        void onStreamsReady( ArrayList< StreamInfo > streams );
    }

    public StreamResolver( Context context, ChapterInfo chapter, UserPrefs prefs, StreamsCallback callback ) {
        this.context = context;
        this.chapter = chapter;
        this.tokenStore = prefs;
        this.streams = new ArrayList< StreamInfo >(  );
        this.callback = callback;
        this.pendingLinks = new ArrayList< FileItem>();
        fetchLinks( chapter.id );
    }

    private void fetchLinks( String id ) {

        try {

            String url = ApiEndpoints.streamUrl();
            Post post =  new Post();
            post.chapterid = id;
            post.page = 1;
            post.count = -1;
            post.tokengoogle = tokenStore.getAuth();
            AndroidNetworking.post( url )
                    .setUserAgent(AppUtils.getUserAgent(context))
                    .addBodyParameter( post )
                    .build()
                    .getAsString( new StringRequestListener() {
                        @Override
                        public void onResponse( String response ) {
                            String decodeResponse = AppUtils.decryptAes( response , AppUtils.getPrimaryKey(), AppUtils.getZeroIv());
                            FileListResponse fileList = new Gson()
                                    .fromJson( decodeResponse, FileListResponse.class );
                            if ( fileList != null && fileList.data != null ) {
                                if ( fileList.data.size() > 0 ) {
                                    for ( int i = 0; i < fileList.data.size(); i++ ) {
                                        FileItem fileItem = fileList.data.get( i );
                                        if ( fileItem != null ) {
                                            pendingLinks.add( fileItem );
                                        }
                                    }
                                }
                            }

                            if ( pendingLinks.size() > 0 ) {
                                resolveNext();
                            } else {
                                callback.onStreamsReady( streams );
                            }
                        }
                        @Override
                        public void onError( ANError error ) {
                            callback.onStreamsReady( streams );
                        }
                    });

        } catch ( NoSuchMethodError error ) {
            error.printStackTrace();

            showToast(error.getMessage());
        } catch ( Exception | Error err ) {
            err.printStackTrace();

            showToast(err.getMessage());
        }
    }

    private void resolveNext() {
        if ( index < pendingLinks.size() ) {
            resolveCurrentLink();
        } else {
            callback.onStreamsReady( streams );
        }
    }

    private void resolveCurrentLink() {
        FileItem fileItem = pendingLinks.get(index);
        index++;
        String link = fileItem.link;
        try {
            link = URLDecoder.decode(link, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        link = link.replace(" ", "%20");
        if ( StringUtils.startsWith( link, "GoogleDrive" ) ) {
            // Drop the prefix and decrypt the embedded link
            link = link.substring( 12 );
            String decryptedLink = AppUtils.decryptAes( link.replace(" ", "+"), AppUtils.getSecondaryKey(), AppUtils.getZeroIv());
            link = decryptedLink.replace("\\/", "/").replace("\"","");

        }
        String driveId = AppUtils.extractDriveId( link );
        if ( driveId != null ) {
            if ( ! seenDriveIds.contains( driveId ) ) {
                seenDriveIds.add( driveId );
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.title = chapter.title;
                streamInfo.link = link;
                streamInfo.driveId = driveId;
                streamInfo.name = fileItem.name;
                fetchDriveInfo( streamInfo );
            } else {
                resolveNext();
            }
        } else {
            if ( StringUtils.contains( link,  "url=" ) ) {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.title = chapter.title;
                streamInfo.link = link;
                streamInfo.name = fileItem.name;
                followRedirect( streamInfo );
            } else {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.title = chapter.title;
                streamInfo.link = link;
                streamInfo.name = fileItem.name;
                streams.add( streamInfo );
                resolveNext();
            }
        }
    }
    private void followRedirect( final StreamInfo streamInfo ) {

        try {
            String link = streamInfo.link;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.followRedirects( false );
            OkHttpClient client = builder.build();
            AndroidNetworking.head( link )
                    .setUserAgent( AppUtils.getUserAgent( context ) )
                    .setOkHttpClient( client )
                    .doNotCacheResponse()
                    .build()
                    .getAsOkHttpResponse( new OkHttpResponseListener() {
                        @Override
                        public void onResponse( Response response ) {
                            if ( response != null ) {
                                Headers headers = response.headers();
                                if ( headers != null ) {
                                    String link = headers.get( "Location" );
                                    if ( link != null && ! link.isEmpty() ) {
                                        streamInfo.link = link;

                                        if ( StringUtils.contains( streamInfo.link,  "url=" ) ) {

                                            followRedirect( streamInfo );

                                        } else {
                                            Uri uri = Uri.parse( link );
                                            String extension = FilenameUtils.getExtension( uri.getPath() );
                                            if ( ! extension.isEmpty() ) {
                                                if ( StringUtils.equalsIgnoreCase( extension, "mkv" ) || StringUtils.equalsIgnoreCase( extension, "mp4" ) ) {
                                                    streamInfo.name = FilenameUtils.getName( uri.getPath() );
                                                }
                                            }
                                            streams.add( streamInfo );
                                            resolveNext();
                                        }
                                    } else {
                                        streams.add( streamInfo );
                                        resolveNext();
                                    }
                                } else {
                                    streams.add( streamInfo );
                                    resolveNext();
                                }
                            } else {
                                streams.add( streamInfo );
                                resolveNext();
                            }
                        }
                        @Override
                        public void onError( ANError error ) {
                            streams.add(  streamInfo );
                            resolveNext();
                        }
                    });

        } catch ( NoSuchMethodError error ) {
            error.printStackTrace();
            showToast(error.getMessage());
        } catch ( Exception | Error err ) {
            err.printStackTrace();
            showToast(err.getMessage());
        }


    }

    private void fetchDriveInfo( final StreamInfo streamInfo ) {

        try {
           final String driveId = streamInfo.driveId;
            AndroidNetworking.get( "https://"+tokenStore.getDomain()+"/drive/v3/files/"+ driveId +"?fields=id,name,mimeType,thumbnailLink," +
                            "fileExtension,videoMediaMetadata,size&key="+ tokenStore.getApiKey() )
                    .setUserAgent( AppUtils.getUserAgent( context ) )
                    .addHeaders( AppUtils.defaultHeaders() )
                    .doNotCacheResponse()
                    .build()
                    .getAsString( new StringRequestListener() {
                        @Override
                        public void onResponse( String response ) {
                            DriveFile driveFile = new Gson()
                                    .fromJson( response, DriveFile.class );
                            if ( driveFile != null ) {
                                StringBuilder descBuilder = new StringBuilder();
                                streamInfo.name = driveFile.name;
                                streamInfo.thumb = driveFile.thumbnailLink;
                                String fileSize = AppUtils.formatFileSize( driveFile.size );
                                descBuilder.append( "Size"+" : "+ fileSize );
                                VideoMetadata metadata = driveFile.videoMetadata;
                                if ( metadata != null ) {
                                    String duration =  DurationFormatUtils
                                            .formatDuration( metadata.durationMillis, "HH:mm:ss" );
                                    descBuilder.append( "\n" )
                                            .append( "Duration"+" : "+ duration )
                                            .append( "\n" )
                                            .append( "Resolution"+" : "+ metadata.width +
                                                    "x"+ metadata.height )
                                            .append( "\n" )
                                            .append( "mimeType"+" : "+ driveFile.mimeType );
                                }
                                streamInfo.desc = descBuilder.toString();
                                streams.add(  streamInfo );
                            }
                            resolveNext();
                        }
                        @Override
                        public void onError( ANError error ) {

                            streams.add( streamInfo );
                            resolveNext();
                        }
                    });

        } catch ( NoSuchMethodError error ) {
            error.printStackTrace();

            showToast(error.getMessage());
        } catch ( Exception | Error err ) {
            err.printStackTrace();

            showToast(err.getMessage());
        }
    }

    public void showToast (String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }
}
