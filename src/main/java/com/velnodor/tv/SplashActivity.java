/*
 * Routes app start by network state: when an active network exists and reports available and
 * connected, it starts TelaLoginActivity, otherwise TelaSemConexao, and in both cases it finishes
 * itself.
 */
package com.velnodor.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConnectivityManager conectivtyManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, so the null test has to come before isAvailable.
		NetworkInfo rede = conectivtyManager.getActiveNetworkInfo();

		if (rede != null && rede.isAvailable() && rede.isConnected()) {
			startActivity(new Intent(SplashActivity.this, TelaLoginActivity.class));
		} else {
			startActivity(new Intent(SplashActivity.this, TelaSemConexao.class));
		}
		SplashActivity.this.finish();
	}
}
