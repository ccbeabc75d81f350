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
    	// Looper.prepare throws if this thread already has a Looper, so post works only on a
    	// thread without one, and only once per thread.
    	Looper.prepare();
    	client.setTimeout(15000);
        client.post(url, params, responseHandler);
    }
    
    private static AsyncHttpClient getClient() {
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncHttpClient;
        return client;
	}
}
