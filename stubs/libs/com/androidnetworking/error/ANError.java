// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served):
// the error handed to a listener when a request fails.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause.toString(), cause);
    }
}
