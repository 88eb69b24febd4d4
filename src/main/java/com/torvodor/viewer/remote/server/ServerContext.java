/*
 * Holds a server base URL together with a compression flag. The URL is normalized to end with a
 * slash, and a null URL is rejected.
 */
package com.torvodor.viewer.remote.server;

public class ServerContext {

    boolean isCompressionEnabled = false;
    private String serverUrl;

    public ServerContext(String url) {
        this (url, false);
    }
    
    public ServerContext(String url, boolean isCompressionEnabled) {
        if (url == null) {
            throw new IllegalArgumentException("Server url cannot be null!");
        }

        // Callers can then append relative paths directly: "svc" becomes "svc/", while "svc/" is
        // kept as given.
        if (url.endsWith("/")) {
            serverUrl = url;
        } else {
            serverUrl = url + "/";
        }
        
        this.isCompressionEnabled = isCompressionEnabled;
    }

    public String getServerUrl() {
        return serverUrl;
    }
    
    public boolean isCompressionEnabled() {
        return isCompressionEnabled;
    }
}
