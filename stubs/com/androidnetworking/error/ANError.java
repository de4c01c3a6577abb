// Stand-in for Fast Android Networking's ANError (not served by any registry here). The message is
// FAN's error detail: "connectionError", "parseError" or "responseFromServerError" with the status.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
    }
}
