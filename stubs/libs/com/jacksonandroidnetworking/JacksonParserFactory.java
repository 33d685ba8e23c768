// Stand-in for com.jacksonandroidnetworking.JacksonParserFactory (Jackson parser of Fast Android
// Networking, not served). The app only hands it to AndroidNetworking.setParserFactory and reads
// answers as JSONObject, which org.json parses, so it holds no parser of its own.
package com.jacksonandroidnetworking;

public class JacksonParserFactory {
}
