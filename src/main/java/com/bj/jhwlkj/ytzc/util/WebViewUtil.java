/*
 * Fetches a page's rendered HTML by loading the URL in an off-screen WebView with JavaScript
 * enabled. A set delay after each page finish, script runs that passes the html element's
 * innerHTML to the "local_obj" interface. getWebContentCode posts that setup to the UI thread and
 * then blocks in wait() on this instance. It wakes when the callback stores the HTML and calls
 * notify, or when cancelAll is called, so it must be called off the UI thread.
 */
package com.bj.jhwlkj.ytzc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <p>描述：webView获取html内容<p>
 */


public class WebViewUtil {
	
	 // js通信接口
    private final class InJavaScriptLocalObj {
    	
    	/**
    	 * Page script calls this on a WebView-owned thread, not on the UI thread. The HTML is
    	 * logged, and it is passed on only when a listener was set.
    	 */
    	@JavascriptInterface
        public void showSource(String html) {
    		LogUtil.e("HTML", html);
    		if(mListener != null){
    			mListener.returnSource(html);
    		}
        }
    	
    	private onWebMsgReturnListener mListener;
    	public void setOnMsgListener(onWebMsgReturnListener mListener){
    		// A null listener is ignored, and any earlier listener stays in place.
    		if(mListener == null){
				return;
			}
			this.mListener = mListener;
    	}
    }
    
    private final class MyWebViewClient extends WebViewClient {
        private int delayMillis;
        public MyWebViewClient(int delayMillis){
        	this.delayMillis = delayMillis;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);    // 根据传入的参数再去加载新的网页
            return true;    // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  //  开始加载网页时要做的工作
            LogUtil.e("WebView", "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(final WebView view, String url) {   //  加载完成网页时要做的工作
            LogUtil.e("WebView", "onPageFinished ");
            // Each page finish, redirects included, schedules a new delayed capture. mRunnable
            // keeps only the latest one, and that is the only one cancelAll can remove. The
            // capture runs delayMillis after the finish, so DOM changes that scripts make in that
            // time are included.
            mRunnable = new Runnable() {
				@Override
				public void run() {
		            view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
		                    + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

				}
			};
            mHandler.postDelayed(mRunnable, delayMillis);
            super.onPageFinished(view, url);
        }

    }
    


	 
	 
	
	 /**
	  * Bound to the Looper of the thread that constructs this object, which must have one;
	  * onPageFinished posts its delayed capture through it.
	  */
	 private Handler mHandler = new Handler();
	 private Runnable mRunnable; 
    String htmlResult = "";
   
    private boolean isUpdate = false;
    public interface onWebMsgReturnListener{
    	public void returnSource(String source);
    }
    public String getWebContentCode(final Context mContext ,final String url, final int delayMillis){
    	htmlResult = "";
		((Activity) mContext).runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				@SuppressWarnings("deprecation")
				WebView mWebView = new WebView(mContext);
				mWebView.getSettings().setJavaScriptEnabled(true);
				InJavaScriptLocalObj obj = new InJavaScriptLocalObj();
				obj.setOnMsgListener(new onWebMsgReturnListener() {
					
					@Override
					public void returnSource(String source) {
						
						// The field is set before notify, so the waiting caller reads the HTML
						// once it wakes.
						htmlResult = source;
						synchronized (WebViewUtil.this) {
							WebViewUtil.this.notify();
						}
						
					}
				});
				mWebView.addJavascriptInterface(obj, "local_obj");
				mWebView.setWebViewClient(new  MyWebViewClient(delayMillis));
				mWebView.loadUrl(url);
			}
		});
		try {
			// If cancelAll wakes this wait, the "" set at the start of the call is returned.
			synchronized (WebViewUtil.this) {
				WebViewUtil.this.wait();				
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return htmlResult;
	}
    
    public void cancelAll(){
    	if(mRunnable != null){
			mHandler.removeCallbacks(mRunnable);
		}
    	synchronized (WebViewUtil.this) {
    		WebViewUtil.this.notifyAll();
		}
    }

}
