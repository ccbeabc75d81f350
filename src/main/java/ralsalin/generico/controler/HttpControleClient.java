package ralsalin.generico.controler;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpControleClient {
	
	private static AsyncHttpClient client = new AsyncHttpClient();
    public static AsyncHttpClient syncHttpClient  =  new SyncHttpClient();
    
    
    public static void get(String url, RequestParams params,	AsyncHttpResponseHandler responseHandler) {
    	// Without a Looper the async client cannot deliver callbacks, so getClient picks the
    	// blocking client on such threads.
    	getClient().setTimeout(15000);
    	getClient().get(url, params, responseHandler);
    }
    public static void post(String url, RequestParams params,	AsyncHttpResponseHandler responseHandler) {
    	// As in get, a thread without a Looper gets the blocking client.
    	getClient().setTimeout(15000);
        getClient().post(url, params, responseHandler);
    }
    
    private static AsyncHttpClient getClient() {
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncHttpClient;
        return client;
	}
}
