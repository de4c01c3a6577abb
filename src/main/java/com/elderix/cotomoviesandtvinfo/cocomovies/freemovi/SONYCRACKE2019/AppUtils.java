package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.Base64;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static boolean isNetworkAvailable( Context context ) {
        boolean state = false;
        ConnectivityManager cm = ( ConnectivityManager ) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        if ( cm != null ) {
            NetworkInfo active = cm.getActiveNetworkInfo();
            state = active != null && active.isConnectedOrConnecting();

        }
        return state;
    }

    public static String formatFileSize( long size ){
        if( size <= 0 ) return "0 B";
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = ( int ) ( Math.log10( size ) / Math.log10( 1024 ) );
        DecimalFormat mDecimalFormat = new DecimalFormat( "#,##0.#" );
        return mDecimalFormat.format( size / Math.pow(1024, digitGroups ) ) +" "+ units[ digitGroups ];
    }

    public static String getUserAgent( Context context ) {
        String userAgent = "Mozilla/5.0 (compatible; bingbot/2.0; "+ "+http://www.bing.com/bingbot.htm)" ;
        try {
            userAgent = WebSettings.getDefaultUserAgent( context );
        } catch ( RuntimeException runtimeException ) {
            runtimeException.printStackTrace();
        }
        return userAgent;
    }
    public static byte[] getZeroIv() {
        return new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
    public static String getPrimaryKey() {
        return decodeBase64("Ym5oaXQyMkAxMjM0YmhoZHJhc2VtQDc4ODQzNTEyMzQ=");
    }
    public static String getSecondaryKey() {
        return decodeBase64("ZGFydGg4OUAxMjM0YmhnZHJhc2V3QDc4MTM0NTEyMzQ=");
    }
    public static String getThirdKey() {
        return decodeBase64( "Z2d0ZWFtQGFuZHJvaWRAMTIzMTY3" );
    }

    public static String decryptAes( String dataString , String password, byte[] iv ) {
        try {
            byte[] dataBytes = Base64.decode( dataString, Base64.DEFAULT );
            IvParameterSpec ivParameterSpec = new IvParameterSpec( iv );
            SecretKeySpec secretKeySpec = new SecretKeySpec( password.getBytes(), "AES" );
            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            cipher.init( Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec );
            byte[] decrypt = cipher.doFinal( dataBytes );
            return new String( decrypt );
        } catch ( NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
                | InvalidKeyException | BadPaddingException | IllegalBlockSizeException
                | IllegalArgumentException exception ) {
            exception.printStackTrace();
        }
        return null;
    }

    public static String md5( String dataString ) {
        try {
            MessageDigest digest = MessageDigest.getInstance( "MD5" );
            digest.update( dataString.getBytes() );
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for ( byte b : messageDigest )
                {
                    String code = Integer.toHexString( 0xFF & b );
                    if ( code.length() == 1 ) hexString.append( '0' );
                    hexString.append( code );
                }
            return  hexString.toString();

        } catch ( NoSuchAlgorithmException e1 ) {
            e1.printStackTrace();
        }
       return "";
    }

    private static String decodeBase64( String base64 ) {
        try {
            byte[] keyBytes = Base64.decode( base64, Base64.DEFAULT );
            return new String( keyBytes );
        } catch ( IllegalArgumentException exception ) {
            return null;
        }
    }

    public static String extractDriveId( String link ) {
        String id = null;
        if ( StringUtils.contains( link, "driveid=" ) ) {
            Uri uri =  Uri.parse( link );
            id = uri.getQueryParameter( "driveid" );
        } else if ( StringUtils.contains( link, "googleusercontent.com/docs" )
                || StringUtils.contains( link, "googleapis.com/drive/v3" ) ) {
            Uri uri =  Uri.parse( link );
            id = uri.getLastPathSegment();
        }
        else {
            String regex = "/d/(.*?)/";
            Pattern pattern = Pattern.compile( regex );
            Matcher matcher = pattern.matcher( link );
            if ( matcher.find() ) {
                id = matcher.group( 1 );
            }
        }
        if ( StringUtils.contains( id, "?" ) ) {
            id = id.split( "\\?" )[ 0 ];
        }
        return id;
    }

    public static String replaceQualityTags( String title ) {
        ArrayMap< String, String> mapQuality = new ArrayMap<>();
        mapQuality.put( "[720p]", "720p" );
        mapQuality.put( "[1080p]", "1080p" );
        mapQuality.put( "[576p]", "576p" );
        mapQuality.put( "[480p]", "480p" );
        for ( int i = 0; i < mapQuality.size(); i++ )
        {
            String tag = mapQuality.keyAt( i );
            String quality = mapQuality.valueAt( i );
            title = title.replace( tag, quality );
        }
        return  title;
    }

    public static HashMap< String, String > defaultHeaders() {
        HashMap< String, String > headers = new HashMap<>();
        headers.put( "Referer" , "https://content.googleapis.com/static/proxy.html?usegapi=1" );
        headers.put( "X-Origin", "https://developers.google.com" );
        headers.put( "X-Referer", "https://developers.google.com" );
        return  headers;
    }

    public static void fetchToken(Context context, DoneCallback callback ) {

        try {
           final UserPrefs tokenStore = new UserPrefs( context );
            try
            {
                JSONObject body = new JSONObject();
                body.put("package",context.getPackageName());
                body.put("type","token");
                body.put("version_code",1);
                body.put("version_name","1.0");

                AndroidNetworking.post( "https://www.movies-api.example/movie.php?app=" +context.getPackageName())
                        .setUserAgent( AppUtils.getUserAgent( context ) )
                        .addJSONObjectBody( body )
                        .build()
                        .getAsJSONObject( new JSONObjectRequestListener() {
                            @Override
                            public void onResponse( JSONObject response ) {


                                try {
                                    if ( JsonUtils.hasKey( response,"auth" )
                                            && JsonUtils.hasKey( response,"expire" ) ) {
                                        // The token is kept for one hour from now
                                        long now = System.currentTimeMillis()/ 1000L;
                                        long expire = now + 3600L;
                                        tokenStore.saveAuth( response.getString( "auth" ), expire );
                                    }
                                } catch ( JSONException jsonException ) {
                                    jsonException.printStackTrace();
                                }
                                if ( callback != null ) callback.onDone();
                            }
                            @Override
                            public void onError( ANError error ) {
                                if ( callback != null ) callback.onDone();

                            }
                        });
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        } catch ( Exception | Error err ) {

        }
    }

    public static void fetchStatus( Context context, StatusCallback callback ) {
        try {
            AndroidNetworking.get( "https://www.movies-api.example/isback.php?client="+context.getPackageName() )
                    .setUserAgent( AppUtils.getUserAgent( context ) )

                    .doNotCacheResponse()
                    .build()
                    .getAsString( new StringRequestListener() {
                        @Override
                        public void onResponse( String response ) {
                            ApiMessage msg = null;
                            try {
                                msg = new Gson().fromJson( response, ApiMessage.class );
                            } catch ( JsonSyntaxException exception ) {
                                exception.printStackTrace();
                            }
                            callback.onStatus( msg );
                        }
                        @Override
                        public void onError( ANError error ) {
                            callback.onStatus(null );
                        }
                    });
        } catch ( NoSuchMethodError error ) {
            error.printStackTrace();
        } catch ( Exception | Error err ) {
            err.printStackTrace();
        }
    }

    // Client limited to the listed TLS versions and cipher suites
    public static OkHttpClient createHttpClient() {
        ConnectionSpec spec = new ConnectionSpec.Builder( ConnectionSpec.MODERN_TLS )
                .tlsVersions(

                        TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0 )
                .cipherSuites( CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA ).build();
        return new OkHttpClient.Builder().connectionSpecs( Collections.singletonList( spec ) ).build();
    }
    public static void showToast (Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }
    public static void animateForward( Activity activity ) {

        if ( activity == null ) return;
        activity.overridePendingTransition( R.anim.from_right,  R.anim.to_left );
    }
    public static void animateBack( Activity activity ) {

        if ( activity == null ) return;
        activity.overridePendingTransition( R.anim.from_left,  R.anim.to_right );
    }
    public static void setScreenShortSide( int screenShortSide )
    {
        AppUtils.screenShortSide = screenShortSide;
    }
    public static int getScreenShortSide()
    {
        return screenShortSide;
    }
    private static int screenShortSide;
    private static int screenLongSide;

    public static void setScreenLongSide(int screenLongSide)
    {
        AppUtils.screenLongSide = screenLongSide;

    }

    public static interface DoneCallback
    {
        public void onDone();
    }

    public interface StatusCallback
    {
        public void onStatus( ApiMessage msg );
    }
}
