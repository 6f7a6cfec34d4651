/*
 * Reacts to the single Boolean from JycvRegisterSource. true opens MainActivity and closes the
 * welcome screen. false goes through onError, which ignores its argument and shows the notice
 * alert. Subscription and completion need no action.
 */
package core.ui.listener;

import android.content.Intent;

import com.example.jy_ewm.MainActivity;
import com.example.jy_ewm.R;
import com.example.jy_ewm.WelcomeActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 在主线程处理引擎注册结果：成功进入主界面，失败提示
 */
public class JycvRegisterObserver implements Observer<Boolean> {

	public WelcomeActivity activity;

	public JycvRegisterObserver(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubscribe(Disposable d) {
	}

	@Override
	public void onNext(Boolean registered) {
		if (registered) {
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		} else {
			// onError does not read the throwable, so null just reuses its alert.
			onError(null);
		}
	}

	@Override
	public void onError(Throwable e) {
		WelcomeActivity.showAlert(activity, activity.getString(R.string.notice), activity.getString(R.string.authon_failer));
	}

	@Override
	public void onComplete() {
	}
}
