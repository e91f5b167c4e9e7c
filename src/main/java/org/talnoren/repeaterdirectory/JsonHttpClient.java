/*
 * Posts form-encoded parameters to one fixed URL and parses the reply body as a JSON object. It
 * asks for gzip, wraps the response entity in GzipHttpEntity when the server reports gzip
 * encoding, and then reads the whole body as a string. Every failure reaches the caller as the
 * original exception, without wrapping.
 */
package org.talnoren.repeaterdirectory;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple http client.
 * 
 */
public final class JsonHttpClient {
	
    /**
     * The target is set once in the constructor and used by every post.
     */
    private String url;
                
    public JsonHttpClient(String url) {
        this.url = url;
    }
                
    /**
     * Posts arbitrary parameters to the specified url, returns json object.
     * @return the parsed json response
     */
    public final JSONObject post(List parameters) throws IOException, JSONException {
        try {
            // A new client is built for each call, so no connection state is kept between posts.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // Asks for a compressed reply; the encoding check below decides whether to decompress.
            httpPost.setHeader("Accept-Encoding", "gzip");
            httpPost.setEntity(new UrlEncodedFormEntity(parameters));
            
            // grab results
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            if (resultEntity == null) {
                throw new IOException("Unable to retrieve service content!");
            }
            Header encoding = resultEntity.getContentEncoding();
            // Matches any encoding value that contains "gzip", such as "gzip" or "x-gzip".
            if (encoding != null && encoding.getValue().contains("gzip")) {
                resultEntity = new GzipHttpEntity(resultEntity);
            }
            String result = EntityUtils.toString(resultEntity);
            
            // make sure we have a valid result
            if (result == null) {
                throw new IOException("Unable to parse service response!");
            }
            
            return new JSONObject(result);
        } catch (Throwable t) {
            // Rethrows the caught exception as is, so IOException and JSONException reach callers
            // unwrapped even though the catch covers Throwable.
            throw sneakyThrow(t);
        }
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
