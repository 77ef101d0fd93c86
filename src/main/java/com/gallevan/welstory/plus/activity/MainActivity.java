/*
 * Hosts a web portal in a WebView and connects it to a few native features. onCreate configures
 * the WebView, appends an AES-encrypted timestamp token to the user agent, and loads the login URL
 * with the push token and device id as query parameters. The token is rebuilt in onPageStarted and
 * onResume so its minute stamp stays current. MainWebViewClient opens a set of matched URLs in
 * external apps through ACTION_VIEW and loads all other URLs in place. ZzimJsInterface, exposed to
 * page script as "android", reads and writes pick records in PickDatabase on the main thread and
 * reports results by calling page functions. A 500 ms back-key timer separates a single press (go
 * back one page) from a quick second press (exit dialog).
 */
package com.gallevan.welstory.plus.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.core.shared.lib.common.BaseActivity;
import app.core.shared.lib.common.DeviceUtil;
import app.core.shared.lib.common.ImageDialog;
import app.pick.db.PickDatabase;
import app.pick.db.PickItem;

import com.gallevan.welstory.plus.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Message code that backHandler treats as "navigate back"; only the TimerTask built in
	 * onKeyDown sends it.
	 */
	public static final int MSG_GO_BACK = 99;

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Non-null only while a delayed goBack is pending; onKeyDown reads its presence as "this is
	 * the second back press inside the window".
	 */
	private Timer backTimer;
	private TimerTask backTask;
	private ImageDialog imageDialog; 
	String userAgent;
	/**
	 * Login entry point; onCreate appends the push_token and device_id parameters to build
	 * urlWithParams.
	 */
	private String baseUrl = "https://mw.welstory.com/login_simple.do?app_id=1001";
	private String urlWithParams;

	
	/**
	 * Built with no Looper argument on the activity's thread, so runnables posted here run on the
	 * UI thread, where WebView calls must happen; the JavaScript bridge methods are invoked off
	 * that thread and go through this handler.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * The TimerTask runs on the Timer's own thread, so it sends MSG_GO_BACK here and the goBack
	 * happens on this handler's thread; clearing backTimer first lets the next back press start a
	 * new cycle.
	 */
	Handler backHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MainActivity.MSG_GO_BACK) {
        		cancelBackTimer();
            	if(webView.canGoBack())
            		webView.goBack();
            }
        }
    };
	
    /**
     * Builds the user-agent suffix: resource t1, the date as yyyyMMdd, resource t2, then the time
     * as HHmm, encrypted with the provider's default AES transformation, Base64-encoded and
     * prefixed with "<w". Because the time has minute resolution, onPageStarted and onResume call
     * this again before use.
     */
    public String encryptTimestampToken() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
        // Two separate Date objects are created, so if the minute rolls over between them the date
        // and time parts come from slightly different instants.
        String token = getString(R.string.t1) + dateFormat.format(new Date()) + getString(R.string.t2) + timeFormat.format(new Date());

        Cipher c = Cipher.getInstance("AES");

        // The key is always exactly 16 bytes (AES-128): the UTF-8 bytes of the key resource are
        // copied in and cut off after 16, or left zero-filled at the end when shorter; a 20-byte
        // string keeps its first 16 bytes, and a 10-byte one leaves the last 6 as zero.
        byte[] keyBytes = new byte[16];
        byte[] keyStringBytes = getString(R.string.k).getBytes("UTF-8");
        System.arraycopy(keyStringBytes, 0, keyBytes, 0, keyStringBytes.length > keyBytes.length ? keyBytes.length : keyStringBytes.length);

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        c.init(Cipher.ENCRYPT_MODE, skeySpec);
        return "<w" + Base64.encodeToString(c.doFinal(token.getBytes("UTF-8")), Base64.DEFAULT);
    }

    /**
     * Reverses encryptTimestampToken using the same 16-byte key derivation; it expects only the
     * Base64 body, because it does not strip the "<w" prefix.
     */
    public String decryptToken(String token) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES");

        byte[] keyBytes = new byte[16];
        byte[] keyStringBytes = getString(R.string.k).getBytes("UTF-8");
        System.arraycopy(keyStringBytes, 0, keyBytes, 0, keyStringBytes.length > keyBytes.length ? keyBytes.length : keyStringBytes.length);

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        c.init(Cipher.DECRYPT_MODE, skeySpec);
        // Base64.decode throws IllegalArgumentException on malformed input, and a wrong key or a
        // damaged body surfaces as BadPaddingException from doFinal.
        return new String(c.doFinal(Base64.decode(token, Base64.DEFAULT)), "UTF-8");
    }
    
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes every page load come from the network instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		
	     // The unmodified default user agent is kept so each refresh appends one fresh token to
	     // the base value instead of stacking tokens.
	     userAgent = webView.getSettings().getUserAgentString();
	     
	     // If encryption fails, the exception is only printed and the WebView keeps its default
	     // user agent, so the page still loads without a token.
	     try {
			webView.getSettings().setUserAgentString(userAgent + encryptTimestampToken());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (InvalidAlgorithmParameterException e2) {
			e2.printStackTrace();
		} catch (InvalidKeyException e2) {
			e2.printStackTrace();
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} catch (BadPaddingException e2) {
			e2.printStackTrace();
		} catch (IllegalBlockSizeException e2) {
			e2.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	     
	     
	     
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				
				WebView.setWebContentsDebuggingEnabled(true);
				
			}
	     
	    String android_id = DeviceUtil.getDeviceId( this );
	    String push_token ="";
	    // The preferences field comes from BaseActivity; with no stored token the default ""
	    // leaves push_token= present but empty in the URL.
	    push_token = preferences.getString("push_token","");
	  	// The values are concatenated as they are, without URL encoding.
	  	urlWithParams = baseUrl + "&push_token=" + push_token + "&device_id=" + android_id;
		
		// web url
		webView.loadUrl(urlWithParams);
		
		webView.setWebViewClient(new MainWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Page script reaches ZzimJsInterface as window.android; only methods annotated with
		// @JavascriptInterface are visible to it.
		webView.addJavascriptInterface(new ZzimJsInterface(), "android");
		// Returning true consumes every long click, which suppresses the WebView's default
		// long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// Hardware layer on API 19 and above, software layer on 11 to 18, and no change below 11.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 19 or above api
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// 11 - 18 api
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	
	// Deletes the files under the given directory (the cache directory when null), recursively
	public void clearCacheDir(File dir) {
        // Recursion empties subdirectories but never deletes the directories themselves, because
        // only non-directory entries are deleted.
        if(dir == null) {
            dir = getCacheDir();
        }
        if(dir == null) return;
        // listFiles returns null when dir is not a readable directory; the NullPointerException
        // from contents.length is then caught below and only logged.
        File[] contents = dir.listFiles();
        try {
             for(int i = 0; i < contents.length; i++) {
                 if(contents[i].isDirectory()) {
                     clearCacheDir(contents[i]);
                 } else {
                     contents[i].delete();
                 }
             }
        } catch (Exception e) {
             Log.e("###cache", "chcheClecar Fail");
        }
   }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy, so the app cache directory is emptied each time this
		// activity is destroyed.
		clearCacheDir(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example flow: the first press on a page with history that is neither menu_today.do nor
		// login_simple.do schedules goBack in 500 ms. A second press before it fires finds
		// backTimer set, cancels it, and shows the exit dialog. Returning false without calling
		// super stops the default back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A new task is built on every back press, but it is scheduled only in the branch that
			// creates backTimer.
			backTask = new TimerTask() {
				@Override
				public void run() {
		            backHandler.obtainMessage(MainActivity.MSG_GO_BACK).sendToTarget();
				}				
			};

			if (backTimer != null) {
				cancelBackTimer();
				showExitDialog();
				return false;
			} else {
				// The today-menu page and the login page count as the root, so back there always
				// asks to exit instead of navigating within the WebView history.
				if(webView.canGoBack() && !webView.getUrl().contains("menu_today.do") && !webView.getUrl().contains("login_simple.do")) {
					backTimer = new Timer();
					backTimer.schedule(backTask, 500);
				} else {
					showExitDialog();
				}
				return false;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {

		// OK finishes the activity and asks ActivityManager to kill this package's background
		// processes; Cancel makes the same request and then only dismisses. Tapping outside also
		// dismisses, because the dialog is cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				( (ActivityManager) getSystemService(ACTIVITY_SERVICE) ).killBackgroundProcesses( getPackageName() );
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				( (ActivityManager) getSystemService(ACTIVITY_SERVICE) ).killBackgroundProcesses( getPackageName() );
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(getString(R.string.finish));
		dialog.show();
	}

	/**
	 * Timer.cancel discards the scheduled task if it has not run yet; nulling the field marks that
	 * no back navigation is pending.
	 */
	private void cancelBackTimer() {
		if (backTimer != null) {
			backTimer.cancel();
			backTimer = null;
		}

	}

	/**
	 * Each method posts its work to mainHandler, opens its own PickDatabase, and closes it at the
	 * end of the runnable. The result is returned by loading a javascript: URL that calls a page
	 * function, because a bridge method cannot hand a value back to the page asynchronously.
	 */
	private class ZzimJsInterface {
		@JavascriptInterface
		public void addZzim(String arg) {
			mainHandler.post(new Runnable() {
				public void run() {
					PickDatabase zzimDb = new PickDatabase(MainActivity.this);
					PickItem data;
					// arg must be Base64 of a JSON object with all eight keys; getString throws
					// JSONException for any missing key, so nothing is inserted, no addZzimResult
					// callback is sent, and the database is still closed.
					String zzimJson = new String(Base64.decode(arg, Base64.DEFAULT));
					try {
						JSONObject jObject = new JSONObject(zzimJson);
						String memberId = jObject.getString("memberId");
						String recipeNo = jObject.getString("recipeNo");
						String recipeName = jObject.getString("recipeName");
						String recipeNameEn = jObject.getString("recipeNameEn");
						String courseName = jObject.getString("courseName");
						String mealType = jObject.getString("mealType");
						String explain = jObject.getString("explain");
						String calorie = jObject.getString("calorie");
						data = new PickItem(memberId, courseName, mealType, recipeNo, recipeName, recipeNameEn, explain, calorie);
						// The insert result selects one of two fixed messages passed to the page's
						// addZzimResult.
						if (zzimDb.insertPick(data)) {
							webView.loadUrl("javascript:addZzimResult('찜하였습니다.')");
						} else {
							webView.loadUrl("javascript:addZzimResult('찜하기에 실패하였습니다. 나중에 다시 시도해 주세요.')");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					zzimDb.close();
				}
			});
		}
		
		@JavascriptInterface
		public void delZzim(String arg) {
			mainHandler.post(new Runnable() {
				public void run() {
					PickDatabase zzimDb = new PickDatabase(MainActivity.this);
					// Only memberId and recipeNo are read; the catch covers any Exception inside
					// the try, but the Base64 decode runs before it.
					String zzimJson = new String(Base64.decode(arg, Base64.DEFAULT));
					try {
						JSONObject jObject = new JSONObject(zzimJson);
						String memberId = jObject.getString("memberId");
						String recipeNo = jObject.getString("recipeNo");
						// The deletion is keyed by both recipe number and member id, so the same
						// recipe picked by another member is not affected.
						if (zzimDb.deletePick(recipeNo, memberId)) {
							webView.loadUrl("javascript:delZzimResult('찜을 해제하였습니다.')");
						} else {
							webView.loadUrl("javascript:delZzimResult('찜해제에 실패하였습니다. 나중에 다시 시도해 주세요.')");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					zzimDb.close();
				}
			});
		}
		
		@JavascriptInterface
		public void listZzim(String arg) {
			mainHandler.post(new Runnable() {
				public void run() {
					PickDatabase zzimDb = new PickDatabase(MainActivity.this);
					// Unlike add and delete, arg is the plain member id, not Base64 JSON.
					JSONArray jArray = zzimDb.getPicksByMember(arg);
					// The JSON array is Base64-encoded before being placed in single quotes,
					// because Base64 output contains no quote characters that could end the string
					// literal early.
					String encodedJson = Base64.encodeToString(jArray.toString().getBytes(), Base64.DEFAULT);
					webView.loadUrl("javascript:listZzim('" + encodedJson + "')");
					zzimDb.close();
				}
			});
		}
		
		@JavascriptInterface
		public void listZzimCode(String arg) {
			mainHandler.post(new Runnable() {
				public void run() {
					PickDatabase zzimDb = new PickDatabase(MainActivity.this);
					// Same round trip as listZzim, but it returns only the member's recipe
					// numbers, delivered to the page's listZzimCode.
					JSONArray jArray = zzimDb.getRecipeNosByMember(arg);
					String encodedJson = Base64.encodeToString(jArray.toString().getBytes(), Base64.DEFAULT);
					webView.loadUrl("javascript:listZzimCode('" + encodedJson + "')");
					zzimDb.close();
				}
			});
		}
	}
	
	/**
	 * Downloads three images off the UI thread and shows them in an ImageDialog once all attempts
	 * have finished.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {
        public ImageDownloadTask() {}

        /**
         * At least three URLs are required; fewer throws ArrayIndexOutOfBoundsException before any
         * download starts.
         */
        protected ArrayList<Bitmap> doInBackground(String... image) {
           ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
           String imageURL1 = image[0];
           String imageURL2 = image[1];
           String imageURL3 = image[2];
           // Each download has its own try, so a failed URL is logged and the remaining URLs are
           // still attempted.
           try {
              bmp.add(0,BitmapFactory.decodeStream(new URL(imageURL1).openStream()));
           } catch (Exception e) {
              e.printStackTrace();
           }
           try {
              bmp.add(1,BitmapFactory.decodeStream(new URL(imageURL2).openStream()));
           } catch (Exception e) {
              e.printStackTrace();
           }
           try {
              bmp.add(2,BitmapFactory.decodeStream(new URL(imageURL3).openStream()));
           } catch (Exception e) {
              e.printStackTrace();
           }
           return bmp;
        }

        /**
         * onPostExecute runs on the UI thread, so creating and showing the dialog here is allowed;
         * the dialog gets whatever bitmaps the list holds.
         */
        protected void onPostExecute(ArrayList<Bitmap> result) {
           imageDialog = new ImageDialog(MainActivity.this, getApplicationContext(),result);   
      	 imageDialog.show();
        }
	}
	
	// webview event
	private class MainWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// The today-menu page asks the page's show_banner function to run after every
			// completed load of that page.
			if (url.contains("menu_today.do")) {
				mainHandler.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:show_banner();");
					}
				});
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				webView.getSettings().setUserAgentString(userAgent + encryptTimestampToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
			webView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		  public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(R.string.ssl_handle_msg);
			builder.setPositiveButton(R.string.ssl_handle_ok, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        handler.cancel();
			    }
			});
			builder.setNegativeButton(R.string.ssl_handle_cancel, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        handler.cancel();
			    }
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
			Intent i;
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {		
				 // runs on API 24 (N) and above
			Log.e("url SDK > N", url.getUrl().toString());
				if(url.getUrl().toString().contains("join/agree.jsp")){
					    i = new Intent(Intent.ACTION_VIEW,
			                Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(i);
					  return true;
				}else if(url.getUrl().toString().contains("member/findId.jsp")){
					i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("clause.do?tabName=terms")){
					i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("clause.do?tabName=private")){
					i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("clause.do?tabName=market")){
					i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("customer/qaWrite.jsp")){
					i = new Intent(Intent.ACTION_VIEW,
			                Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(i);
					  return true;
				}else if(url.getUrl().toString().startsWith("https://play.google.com/store/apps/details?id=com.gallevan.welstory.plus")){
			        i =  new Intent(Intent.ACTION_VIEW,
			                 Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}
				else if(url.getUrl().toString().contains("welstorymall.com")){
			        i =  new Intent(Intent.ACTION_VIEW,
			                 Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("myfrigga.com")){
			        i =  new Intent(Intent.ACTION_VIEW,
			                 Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("event.do")){
			        i =  new Intent(Intent.ACTION_VIEW,
			                 Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().startsWith("market:")){
			        i =  new Intent(Intent.ACTION_VIEW,
			                 Uri.parse(url.getUrl().toString()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("https://welhc.welstory.com/intro/intro_health_native.html")){
					Log.e("헬스URL","a");
			        // Here the request's Uri is passed directly instead of being re-parsed from
			        // its string form.
			        i =  new Intent(Intent.ACTION_VIEW,url.getUrl());
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else if(url.getUrl().toString().contains("https://welhc.welstory.com/intro/intro_android.html")){
			        i =  new Intent(Intent.ACTION_VIEW,url.getUrl());
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return true;
				}else {
					// Unmatched URLs are loaded into the same view and true is returned, so every
					// in-app navigation passes through loadUrl and onPageStarted refreshes the
					// token.
					view.loadUrl(url.getUrl().toString());
					// For the today-menu page, show_banner is also scheduled 1000 ms after the
					// load is issued, on top of the call made from onPageFinished.
					if (url.getUrl().toString().contains("menu_today.do")) {
						mainHandler.postDelayed(new Runnable() {
							public void run() {
								webView.loadUrl("javascript:show_banner();");
								Log.e("Banner","show");
							}
						}, 1000);
					}
					return true;
				}
			} else {
		        return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent i;
			Log.e("url",url);
			if(url.contains("join/agree.jsp")){
				 i = new Intent(Intent.ACTION_VIEW,
		                Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("member/findId.jsp")){
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("clause.do?tabName=terms")){
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("clause.do?tabName=private")){
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("clause.do?tabName=market")){
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("customer/qaWrite.jsp")){
				i = new Intent(Intent.ACTION_VIEW,
		                Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.startsWith("https://play.google.com/store/apps/details?id=com.gallevan.welstory.plus")){
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}
			else if(url.contains("welstorymall.com")){
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("myfrigga.com")){
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("event.do")){
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.startsWith("market:")){
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("https://welhc.welstory.com/intro/intro_health_native.html")){
				Log.e("헬스URL","a");
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}else if(url.contains("https://welhc.welstory.com/intro/intro_android.html")){
		        i =  new Intent(Intent.ACTION_VIEW,
		                 Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return true;
			}
			else {
				view.loadUrl(url);
				// Same 1000 ms delayed show_banner call as in the request overload, added after
				// loadUrl has been issued for the today-menu page.
				if (url.contains("menu_today.do")) {
					mainHandler.postDelayed(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:show_banner();");
							Log.e("Banner","show");
						}
					}, 1000);
				}
			}
			return true;
		}

		
	}

	@Override

	protected void onResume() {	
		// After a pause the stored token's minute may be out of date, so it is rebuilt each time
		// the activity resumes.
		super.onResume();
		try {
			webView.getSettings().setUserAgentString(userAgent + encryptTimestampToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
