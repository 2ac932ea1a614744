/*
 * Splash screen that shows its layout for 1.5 seconds, then opens MainActivity and closes itself.
 * On first launch it also asks the launcher to install a home-screen shortcut. That is recorded in
 * the isCreatedIcon preference, so later launches skip it.
 */
package com.brinedor.starcamera.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.brinedor.starcamera.camera.MainActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

public class SplashScreenActivity extends com.brinedor.starcamera.main.FullscreenActivity {

	@Override
	protected void onResume() {
		super.onResume(); 
	}

	@Override
	protected void onStop() { 
		super.onStop();
	}

	@Override
	protected void onStart() { 
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash_screen);
		D = false;
		Intent imageIntent = getIntent();
		Bundle extras = null;
		if (imageIntent != null) {
			extras = imageIntent.getExtras();
			// A share intent carrying a stream returns before the shortcut and the delayed
			// navigation are set up, so this activity does not move on to MainActivity from here.
			if (Intent.ACTION_SEND.equals(imageIntent.getAction()) && extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				return;
			}
		}
		SharedPreferences launcherSharePreferences = getSharedPreferences("signOfIcon", MODE_PRIVATE);
		boolean isCreatedIcon = launcherSharePreferences.getBoolean("isCreatedIcon", false);
		// The flag is checked here and again inside createDesktopShortcut, and both places write
		// true, so the shortcut broadcast goes out at most once while the preference is kept.
		if (!isCreatedIcon) {
			this.createDesktopShortcut();
			SharedPreferences.Editor editor = launcherSharePreferences.edit();
			editor.putBoolean("isCreatedIcon", true);
			editor.commit();
			
		} 
		// The Handler is created on the main thread during onCreate, so goToMainActivity runs
		// there after 1500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				goToMainActivity();
			}
		}, 1500);
	}

	public void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack. overridePendingTransition follows
		// startActivity and finish so it applies to this switch.
		finish();
		// For this one package, both entering and leaving use the exit animation; every other
		// package uses enter, then exit.
		if(getPackageName().equalsIgnoreCase("com.photo.pink.moon")){
			overridePendingTransition(R.anim.activity_exit, R.anim.activity_exit);
		}else{
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
		}
	}

	/**
	 * 创建桌面快捷方式
	 */
	private void createDesktopShortcut() {
		SharedPreferences launcherSharePreferences = getSharedPreferences("signOfIcon", MODE_PRIVATE);
		boolean isCreatedIcon = launcherSharePreferences.getBoolean("isCreatedIcon", false);

		if (!isCreatedIcon) {
			SharedPreferences.Editor editor = launcherSharePreferences.edit();
			editor.putBoolean("isCreatedIcon", true);
			editor.commit();
		} else
			return;
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
		// duplicate false asks the launcher not to add a second shortcut with the same name.
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));

		// 快捷方式的动作
		Intent intent = new Intent();
		// The shortcut launches this splash activity with a MAIN/LAUNCHER intent, the same entry
		// the app icon uses.
		intent.setClass(this, SplashScreenActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		sendBroadcast(shortcutIntent);
	}

}
