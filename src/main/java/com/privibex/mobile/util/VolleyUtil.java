/*
 * Sends POST requests and image loads through one Volley RequestQueue that is held in a static
 * field and shared by every instance. SendHttpRequest encodes the params into the URL query and
 * expects a JSON object back. sendPost sends them as a form body and parses the string reply as
 * JSON. Both report to the caller's Handler, with what set to RES_SUCESS or RES_FAIL and arg1 set
 * to the caller's method id. LoadBitmapSimple and loadBitmapQuick fetch a bitmap into an
 * ImageView, optionally rounded through PublicUtil. Every request reads timeOut when it is built,
 * so setTimeOut must come before the request it should affect.
 */
package com.privibex.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.privibex.mobile.cache.BitmapCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil {
	
	/**
	 * Values of Message.what: on success obj carries the JSONObject, on failure a message String.
	 */
	public static final int RES_SUCESS = 100; // 成功返回
	public static final int RES_FAIL = -100; // 失败返回
	
	/**
	 * Used only for Toasts in showToast; the queue uses the application context.
	 */
	private Context context;
	private static RequestQueue mVolleyQueue; //请求队列
	private final String TAG_REQUEST = "MY_TAG";//请求标识
	JsonObjectRequest jsonObjRequest;
	/**
	 * Initial per-attempt timeout in milliseconds for every retry policy built here.
	 */
	private int timeOut = 5000;//设置超时
	/**
	 * Last successful JSON response from either request method on this instance.
	 */
	private JSONObject result;
	
	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public VolleyUtil(Context context){
		this.context = context ;
		// The queue is made once, on the application context, and shared by every VolleyUtil.
		mVolleyQueue = getInstance();
	}
	private RequestQueue getInstance(){
		if(mVolleyQueue == null){
			mVolleyQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mVolleyQueue ;
	}
	
	/**
	 * @param base_url 请求路径
	 * @param params 请求参数
	 * @param handler 请求成功
	 * @param method 方法标识
	 */
	public void SendHttpRequest(final String base_url,final HashMap<String, String> params,
			final Handler handler ,final int method) {
		// With a null params map nothing is sent and the handler is never called.
		if (params != null) {
			Uri baseUri = Uri.parse(base_url);
			Uri.Builder uriBuilder = baseUri.buildUpon();
			// Each entry is appended as an encoded query parameter in HashMap iteration order, so
			// params {a=1} turn path p into p?a=1.
			Set<String> keys = params.keySet();
			// 处理参数
			for (String key : keys) {
				uriBuilder.appendQueryParameter(key, params.get(key));
			}
			
	        // POST with a null JSON body: the data travels only in the URL.
	        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,uriBuilder.toString(), null,
                   new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							result = response;
							Message msg = Message.obtain();
                   		    msg.what = RES_SUCESS;
                   		    msg.arg1 = method;
                   		    msg.obj = result;
                   		    handler.sendMessage(msg);
						}
					},new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The first matching error type picks the text, and types with an
							// empty branch keep the default text. The same String goes to the
							// handler and to a short Toast.
							String result = "请求失败！";
		            		if (error instanceof NetworkError) {//网络异常	
		            			result = "网络异常！";
		            		} else if (error instanceof ClientError) {
		            		} else if (error instanceof ServerError) {//系统繁忙	
		            			result = "系统繁忙！";
		            		} else if (error instanceof AuthFailureError) {//身份验证异常	
		            		} else if (error instanceof ParseError) {//解析异常	
		            		} else if (error instanceof NoConnectionError) {//无法连接	
		            			result = "系统繁忙！";
		            		} else if (error instanceof TimeoutError) {   
		            			result = "请求超时！";
		            		}
		            		
		            		Message msg = Message.obtain();
	                   		msg.what = RES_FAIL;
	                   		msg.arg1 = method;
	                   		msg.obj = result;
	                   		handler.sendMessage(msg);
	                   		showToast(result);
						}
					});
	        // Under Volley's default policy (one retry, backoff multiplier 1), a timeOut of 5000
	        // gives the first attempt 5000 ms and the retry 10000 ms.
	        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The tag marks these requests in the shared queue so they can be cancelled together
			// by tag.
			jsonObjRequest.setTag(TAG_REQUEST);
			mVolleyQueue.add(jsonObjRequest);
		}

	}
	
    /**
     * Volley delivers its callbacks, including the error callbacks that call this, on the main
     * thread.
     */
    public void showToast(String Content){
    	Toast.makeText(context, Content, Toast.LENGTH_SHORT).show();
    }
	
    public void sendPost(final String base_url,final HashMap<String, String> params,
    		final Handler handler ,final int method){
    	// Each call uses the shared mVolleyQueue. The params are sent as the
    	// form body through getParams.
    	RequestQueue requestQueue = mVolleyQueue;
    	StringRequest stringRequest = new StringRequest(Request.Method.POST, base_url,
    			new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                 	  JSONObject jSon;
						try {
							// If the body is not valid JSON, the exception is printed and the
							// handler receives a failure message.
							jSon = new JSONObject(response);

							result = jSon;
							Message msg = Message.obtain();
	                   		msg.what = RES_SUCESS;
	                   		msg.arg1 = method;
	                   		msg.obj = result;
	                   		handler.sendMessage(msg);
					  } catch (JSONException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = RES_FAIL;
							msg.arg1 = method;
							msg.obj = "请求失败！";
							handler.sendMessage(msg);
					  }
                   }
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Same error-to-text mapping as SendHttpRequest, ending in a failure message
					// to the handler and a short Toast.
					String result = "请求失败！";
            		if (error instanceof NetworkError) {//网络异常	
            			result = "网络异常！";
            		} else if (error instanceof ClientError) {
            		} else if (error instanceof ServerError) {//系统繁忙	
            			result = "系统繁忙！";
            		} else if (error instanceof AuthFailureError) {//身份验证异常	
            		} else if (error instanceof ParseError) {//解析异常	
            		} else if (error instanceof NoConnectionError) {//无法连接	
            			result = "系统繁忙！";
            		} else if (error instanceof TimeoutError) {   
            			result = "请求超时！";
            		}
            		
            		Message msg = Message.obtain();
               		msg.what = RES_FAIL;
               		msg.arg1 = method;
               		msg.obj = result;
               		handler.sendMessage(msg);
               		showToast(result);
				}
			}){
    		@Override
    		protected Map<String, String> getParams() throws AuthFailureError {
    			// Volley encodes this map as the form body; a null or empty map sends no body.
    			return params;
    		}
    	};
    	stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    	
    	requestQueue.add(stringRequest);
    }
    
    /**
     * Set to "1" by LoadBitmapSimple's callback once any bitmap arrives; it is never reset and is
     * shared by every call on this instance.
     */
    String results = "";
    public String LoadBitmapSimple(String url , final ImageView iv , int width, int height, final int roundPx
    		, final boolean isNeedCorner ) {
    	// With isNeedCorner, roundPx 100 selects the fully round bitmap; any other value goes to
    	// toRoundCorner, so roundPx 12 calls toRoundCorner(bitmap, 12).
    	ImageRequest imgReq = new ImageRequest(url,new Response.Listener<Bitmap>() {
    		@Override
    		public void onResponse(Bitmap bitmap) {
    			 if (bitmap != null) {
    				 if(isNeedCorner == true){
    					 if(roundPx == 100){
    						 iv.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
    					 }else{
    						 iv.setImageBitmap(PublicUtil.toRoundCorner(bitmap, roundPx));
    					 }
                     }else{
                    	 iv.setImageBitmap(bitmap);
                     }
                	 results = "1";
                 }
    		}
		}, width, height, Bitmap.Config.RGB_565, null);
    
    	// Decoding is bounded by width and height and uses RGB_565. No error listener is given, so
    	// a failed load leaves the ImageView as it was; the response is kept in Volley's cache.
    	imgReq.setShouldCache(true);
    	imgReq.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    	mVolleyQueue.add(imgReq);
    	return results ;
    }

    public void loadBitmapQuick(String url , final ImageView iv , int width, int height, final int roundPx
    		, final boolean isNeedCorner , final BitmapCache cache){
    	
    	// Each call builds a new ImageLoader backed by the caller's BitmapCache, so hits come from
    	// that cache and new bitmaps are stored in it under Volley's key.
    	ImageLoader imageLoader = new ImageLoader(mVolleyQueue, new ImageLoader.ImageCache() {
             
            @Override
            public void putBitmap(String key, Bitmap value) {
            	cache.put(key, value);
            }
             
            @Override
            public Bitmap getBitmap(String key) {
                return (Bitmap) cache.get(key);
            }
        });
    	
    	// Volley calls onResponse once at once, with a null bitmap on a cache miss, and again when
    	// the download ends; errors are ignored. This overload decodes at full size. Unlike
    	// LoadBitmapSimple, rounding always goes through toRoundCorner with roundPx, including
    	// 100.
    	imageLoader.get(url, new ImageLoader.ImageListener() {
    		  @Override
    		  public void onErrorResponse(VolleyError error) {
    		  }
    		 
    		  @Override
    		  public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    		    if (response != null) {
    		    	Bitmap bitmap = response.getBitmap();
    		    	if(isNeedCorner == true){
    		    		iv.setImageBitmap(PublicUtil.toRoundCorner(bitmap, roundPx));
    		    	}else{
    		    		iv.setImageBitmap(bitmap);
    		    	}
    		    }
    		  }
    		});
    }
    
}
