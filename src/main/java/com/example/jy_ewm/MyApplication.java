/*
 * Creates one jycv per process at start; CheckActivity and JycvRegisterSource share it through
 * instance.
 */
package com.example.jy_ewm;

import android.app.Application;

import com.jycv;

public class MyApplication extends Application {

	public jycv instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = new jycv();
	}
}
