/*
 * Startup screen that gates the app on privacy consent, runtime permissions and network access,
 * then registers the device with a server. Consent is read from the "privacy" shared preferences,
 * and without it a dialog with a clickable policy link is shown. With consent, missing permissions
 * are requested; once they are granted, RegisterThread calls the server, stores the returned
 * secret in AppState and posts a result code to the handler. On the main thread the handler either
 * shows an error alert or passes the secret on and starts the reactive registration.
 */
package com.example.jy_ewm;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import core.ui.listener.AgreeListener;
import core.ui.listener.DisagreeListener;
import core.ui.listener.JycvRegisterObserver;
import core.ui.listener.JycvRegisterSource;
import core.ui.listener.LinkClickListener;
import core.ui.listener.OkListener;
import core.ui.listener.dialog.AlertDialogBuilder;
import core.common.tools.util.AppUtils;
import core.data.state.AppState;

import com.jycv;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	public static int linkStart;// 隐私字体标记开始位置
	public static int linkEnd;// 隐私字体标记结束位置

	/**
	 * All four are requested together under request code 1, the code onRequestPermissionsResult
	 * checks before acting.
	 */
	public static final String[] permissions = new String[] {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		boolean isAgree = getSharedPreferences("privacy", MODE_PRIVATE).getBoolean("AGREE", false);
		if(isAgree){
			boolean granted = AppState.hasPermissions(this, permissions);
			if(!granted){
				// On this path registration starts later from onRequestPermissionsResult, which
				// calls startRegister directly.
				ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, 1);
			}else {
				if(!AppState.isNetworkAvailable(WelcomeActivity.this)){
					AppUtils.showMessage(WelcomeActivity.this, "请开启网络");
					// Without a network the activity finishes after the message, so no
					// registration is attempted.
					finish();
				}else {			
					startRegister();
				}
			}
		}else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_privacy_show, null);
			TextView userArg = view.findViewById(R.id.userArgTv);
			String content = getResources().getString(R.string.user_arg_content);
			// The link covers the six characters of the bracketed title. With the marker at index
			// 10, the colour and click spans cover 10 to 16 and the underline covers 11 to 15,
			// which leaves the brackets without an underline.
			linkStart = content.indexOf("《隐私政策》");
			linkEnd = linkStart + 6;
			SpannableString ss = new SpannableString(content);
			ForegroundColorSpan lightBlueSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.action_sheet_blue));
			UnderlineSpan underlineSpan = new UnderlineSpan(); 
			LinkClickListener lcl = new LinkClickListener(this);
			ss.setSpan(lightBlueSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ss.setSpan(underlineSpan, linkStart + 1, linkEnd - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ss.setSpan(lcl, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// LinkMovementMethod makes the click span respond to taps. The transparent highlight
			// hides the selection colour shown while a link is pressed.
			userArg.setMovementMethod(LinkMovementMethod.getInstance());
			userArg.setHighlightColor(getResources().getColor(android.R.color.transparent));
			userArg.setText(ss);
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.build();
			builder.setTitle(getString(R.string.privacy_tips));
			// Index 1 places the agreement text after the first child already present in the
			// dialog's content layout.
			builder.contentLayout.addView(view, 1);
			builder.dialog.setCancelable(false);
			builder.setPositiveButton(getString(R.string.agree), new AgreeListener(this));
			builder.setNegativeButton(getString(R.string.disagree), new DisagreeListener(this));
			builder.show();
		}
	}

	/**
	 * Network I/O runs on its own thread, and results reach the UI only through handler messages.
	 */
	public final void startRegister() {
		new RegisterThread().start();
	}

	public class RegisterThread extends Thread {

		@Override
		public void run() {
			try {
				URL url = new URL("http://api.service.example:33596/QRCodeVerify/Register");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// The server identifies the caller by these headers. DEV_ID joins prefix and
				// suffix with an underscore, so "abc" and "123" give "abc_123".
				conn.addRequestProperty("REG_ID", AppState.getRegistrationId(WelcomeActivity.this));
				conn.addRequestProperty("DEV_ID", AppState.getDeviceIdPrefix()+"_"+AppState.getDeviceIdSuffix());
				// Any non-200 status, unreadable body or JSON error is reported as message 0. Only
				// a parsed reply yields 1 or 2.
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
					String json = AppState.readStream(conn.getInputStream());
					try {
						JSONObject jo = new JSONObject(json);
						boolean succeed = "true".equals(jo.getString("success"));
						if(succeed){
							// The secret is written to static AppState before the message is
							// posted, so the handler can read it in case 1.
							AppState.secret =jo.getString("secret");
							handler.sendEmptyMessage(1);
						}else {
							// A refused registration clears any secret stored earlier.
							AppState.secret = null;
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}else {
					handler.sendEmptyMessage(0);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			} catch (ProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from
	 * RegisterThread are handled on the UI thread. Codes: 0 for a connection or parsing failure, 1
	 * for registered, 2 for refused by the server.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showAlert(WelcomeActivity.this, getString(R.string.notice), getString(R.string.authon_error));
				break;
			case 1:
				MyApplication application=(MyApplication) getApplicationContext();
				String SECRET = AppState.secret;
				jycv jycv = application.instance;
				// application.instance may be null, and registerJycv runs either way.
				if(jycv!=null){
					jycv.e(0.3d, 1.5d, 5d, 20, SECRET);
				}	
				registerJycv();
				break;
			case 2:
				showAlert(WelcomeActivity.this, getString(R.string.notice), getString(R.string.authon_failer));
				break;
			default:
				break;
			}
		}
	};
	
	// Runs the source on one scheduler and delivers its results to the observer on another
	private void registerJycv(){
		// Same as
		// Observable.create(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer),
		// including the null and buffer-size checks those operators perform.
		JycvRegisterSource source = new JycvRegisterSource(this);
		ObservableCreate<Boolean> created = new ObservableCreate<>(source);
		Scheduler subscribeScheduler = Schedulers.io();
		if (subscribeScheduler == null) {
			throw new NullPointerException("scheduler is null");
		}
		Observable<Boolean> subscribed = new ObservableSubscribeOn<>(created, subscribeScheduler);
		Scheduler observeScheduler = AndroidSchedulers.mainThread();
		if (observeScheduler == null) {
			throw new NullPointerException("scheduler == null");
		}
		int bufferSize = Flowable.bufferSize();
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("bufferSize > 0 required but it was " + bufferSize);
		}
		JycvRegisterObserver observer = new JycvRegisterObserver(this);
		try {
			// A trampoline scheduler already delivers on the calling thread, so the observeOn
			// wrapper is skipped.
			if (observeScheduler instanceof TrampolineScheduler) {
				subscribed.subscribe(observer);
				return;
			}
			new ObservableObserveOn<>(subscribed, observeScheduler, false, bufferSize).subscribe(observer);
		} catch (NullPointerException e) {
			throw e;
		} catch (Throwable e) {
			Exceptions.throwIfFatal(e);
			RxJavaPlugins.onError(e);
			NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
			npe.initCause(e);
			throw npe;
		}
	}

	public static void showAlert(WelcomeActivity activity, String title, String message) {
		// Every alert from here has only an OK button handled by OkListener, and
		// setCancelable(false) keeps back presses and outside taps from dismissing it.
		AlertDialogBuilder alert = new AlertDialogBuilder(activity);
		alert.build();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.dialog.setCancelable(false);
		alert.setNegativeButton(activity.getString(R.string.ok), new OkListener(activity));
		alert.show();
	}

	@Override
	public void onRequestPermissionsResult(int permissionCode, String[] permissions, int[] results) {
		super.onRequestPermissionsResult(permissionCode, permissions, results);
		if(permissionCode==1){
			boolean granted=true;
			for (int result : results) {
				// The non-short-circuit & folds in each result, so a single denial makes granted
				// false. An empty results array leaves it true, and registration starts.
				granted=granted&(result==PackageManager.PERMISSION_GRANTED);
			}
			if(granted){
				startRegister();
			}else {
				AlertDialogBuilder alert = new AlertDialogBuilder(this);
				alert.build();
				alert.setTitle(getString(R.string.notice));
				alert.setMessage(getString(R.string.permission_notice));
				alert.dialog.setCancelable(false);
				// Confirming the notice starts registration even though a permission was denied.
				alert.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startRegister();
					}
				});
				alert.show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// AppUtils.release runs whenever this activity is destroyed, including after the early
		// finish when no network is available.
		AppUtils.release();
	}
}
