/*
 * Static builders for the backend API addresses; each call concatenates the string again. Every
 * https method has an http twin with the same host and path, differing only in the scheme.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

public class ApiEndpoints {
    public static String moviesUrl() { return "https://"+"backend.example" + "/admin/index.php/apiandroid/movies";}

    /**
     * Only the base forms end with a slash, so a caller can append an endpoint name directly, as
     * in baseUrl() + "movies".
     */
    public static String baseUrl() { return "https://"+"backend.example" + "/admin/index.php/apiandroid/"; }

    public static String detailUrl() { return "https://"+"backend.example" + "/admin/index.php/apiandroid/detail";}

    public static String streamUrl() { return "https://"+"backend.example" + "/admin/index.php/apiandroid/stream"; }

    public static String insecureMoviesUrl() { return "http://"+"backend.example" + "/admin/index.php/apiandroid/movies";}

    public static String insecureBaseUrl() { return "http://"+"backend.example" + "/admin/index.php/apiandroid/"; }

    public static String insecureDetailUrl() { return "http://"+"backend.example" + "/admin/index.php/apiandroid/detail";}

    public static String insecureStreamUrl() { return "http://"+"backend.example" + "/admin/index.php/apiandroid/stream"; }
}
