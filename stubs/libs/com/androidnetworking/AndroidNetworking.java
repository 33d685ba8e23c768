// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry
// serves: only what this app calls. A GET runs on a background thread with HttpURLConnection and
// answers on the main thread.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.jacksonandroidnetworking.JacksonParserFactory;

public class AndroidNetworking {

    private static Context context;
    private static JacksonParserFactory parserFactory;

    public static void initialize(Context context) {
        AndroidNetworking.context = context.getApplicationContext();
    }

    public static void setParserFactory(JacksonParserFactory parserFactory) {
        AndroidNetworking.parserFactory = parserFactory;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
