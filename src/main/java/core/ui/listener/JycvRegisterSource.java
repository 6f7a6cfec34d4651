/*
 * Emits one value, then completes. The value is true only when the application's jycv instance
 * exists and its secret field is non-null. The cast ties it to MyApplication being the application
 * class.
 */
package core.ui.listener;

import com.example.jy_ewm.MyApplication;
import com.jycv;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 在工作线程检查引擎是否已取得授权密钥
 */
public class JycvRegisterSource implements ObservableOnSubscribe<Boolean> {

	public Context context;

	public JycvRegisterSource(Context context) {
		this.context = context;
	}

	@Override
	public void subscribe(ObservableEmitter<Boolean> emitter) {
		jycv engine = ((MyApplication) context.getApplicationContext()).instance;
		emitter.onNext(engine != null && engine.secret != null);
		emitter.onComplete();
	}
}
