/*
 * Makes blocking HTTP calls with the Apache HttpClient and returns the response body as a string,
 * with an empty string for every failure. Each call creates its own DefaultHttpClient, so calls
 * share no connection or setting. postMsg is an instance method and getMsg is static. Because
 * execute blocks, callers on Android must run these methods off the main thread.
 */
package com.zalrelia.yunma.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Posts the parameters as a UTF-8 form body and returns the body only for status 200. Any
     * other status, and any caught exception, leaves the result as the empty string.
     */
    public String postMsg(String httpUri, List<NameValuePair> parameters) {
        String requestStr = "";
        HttpPost httpPost = new HttpPost(httpUri);
        try {
            httpPost.setHeader("Range", "bytes=");
            HttpEntity requestHttpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            httpPost.setEntity(requestHttpEntity);
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            // Timeouts are in milliseconds: 6 s to connect, and 10 s without data once connected.
            int connectionTimeoutValue = 6 * 1000;
            int socketTimeoutValue = 10 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutValue);
            HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutValue);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity responseHttpEntity = httpResponse.getEntity();
                requestStr = EntityUtils.toString(responseHttpEntity);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return requestStr;
    }

    /**
     * Fetches the URL and returns the body whatever the status code, so an error response's body
     * comes back the same way as a normal one. Any exception gives the empty string.
     */
    public static String getMsg(String httpUrl) {
        String rsponseStr = "";
        HttpGet get = new HttpGet(httpUrl);
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // 4 s to connect and 4 s without data per read.
        int connectionTimeoutValue = 4 * 1000;
        int socketTimeoutValue = 4 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutValue);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutValue);
        try {
            HttpResponse response = httpClient.execute(get);
            HttpEntity responseHttpEntity = response.getEntity();
            rsponseStr = EntityUtils.toString(responseHttpEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (httpClient != null) {
                // Shutting down the connection manager closes this client's connections after both
                // success and failure.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return rsponseStr;
    }
}
