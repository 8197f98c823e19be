/*
 * Shows a full-screen white splash with an asset image and a spinning loading icon, then opens the
 * Unity player activity after 2.5 seconds and finishes itself. onCreate counts the launch, builds
 * the layout, starts the spin, schedules the hand-off on a Timer and then runs the signature
 * check. onDestroy cancels that timer.
 */
package com.drasaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
	/**
	 * Created in onCreate and cancelled in onDestroy; its background thread calls startActivity
	 * and finish.
	 */
	private Timer timer;

	// Kills the process when the signing certificate does not contain the expected one
	private void checkSignature() {
		String originalSignature = "0d5d1dda4c5dcbc289ee0b78b1130cdec606e29f8df31047f2ff78d59fcf34e9e943c7a6a06e1ed3b594d34e5b455cdb";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			// Each certificate is checked in turn, so with several certificates every one must
			// contain the expected text.
			for (Signature sig : signs) {
				String currentSignature = sig.toCharsString();
				if (!currentSignature.contains(originalSignature)) {
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
			}
		} catch (Throwable e) {
			// Any failure in the lookup is only printed, and the splash carries on.
			e.printStackTrace();
		}
	}

	/**
	 * A missing key counts as 0, so the first launch returns 1; commit writes the new count
	 * synchronously.
	 */
	public int getStartCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("25az", Context.MODE_PRIVATE);
		int StartCount = sp.getInt("StartCount", 0);
		StartCount++;
		sp.edit().putInt("StartCount", StartCount).commit();
		return StartCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int StartCount = getStartCount(this);
		if (StartCount == 1) {
		}
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title request must come before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout localRelativeLayout = new RelativeLayout(this);
		localRelativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		final ImageView aiwuLogo = GetAssetsImage("71az.bin");
		LayoutParams Logoparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		aiwuLogo.setLayoutParams(Logoparams);
		final ImageView LoadingImage = GetAssetsImage("71az_loading.bin");
		LayoutParams params;
		final int DeviceWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		final int DeviceHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Portrait example 1080x1920: the icon side is 1080/7=154, left margin 540-77=463, top
		// margin 1440. Landscape example 1920x1080: the side is 1080/8=135, left 960-67=893, top
		// 864.
		if (DeviceWidth < DeviceHeight) {
			params = new LayoutParams(DeviceWidth / 7, DeviceWidth / 7);
			final int MarginsLeft = DeviceWidth / 2 - DeviceWidth / 7 / 2;
			final int MarginsTop = (int) (DeviceHeight * 0.75);
			params.setMargins(MarginsLeft, MarginsTop, 0, 0);
			LoadingImage.setLayoutParams(params);
		} else {
			params = new LayoutParams(DeviceHeight / 8, DeviceHeight / 8);
			final int MarginsLeft = DeviceWidth / 2 - DeviceHeight / 8 / 2;
			final int MarginsTop = (int) (DeviceHeight * 0.8);
			params.setMargins(MarginsLeft, MarginsTop, 0, 0);
			LoadingImage.setLayoutParams(params);
		}
		// The logo is added first, so the loading icon draws above it.
		localRelativeLayout.addView(aiwuLogo);
		localRelativeLayout.addView(LoadingImage);
		setContentView(localRelativeLayout);
		LoadingImage.setLayoutParams(params);
		// Pivoting on its own centre spins the icon in place; the 2500 ms hand-off comes before
		// the 3500 ms turn ends.
		RotateAnimation Animation_Loading = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation_Loading.setDuration(3500);
		LoadingImage.startAnimation(Animation_Loading);
		final Intent localIntent = new Intent(this, UnityPlayerActivity.class);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startActivity(localIntent);
				finish();
			}
		}, 2500);
		// Runs after scheduling, so a kill here also drops the pending hand-off.
		checkSignature();
	}

	@Override
	protected void onDestroy() {
		// A splash that is left or recreated before the task runs starts no game.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Decodes an asset file into a drawable and closes the stream; returns null when the asset
	 * cannot be opened.
	 */
	private ImageView GetAssetsImage(String ImagePath) {
		ImageView localImageView = new ImageView(this);
		try (InputStream stream = getAssets().open(ImagePath)) {
			localImageView.setImageDrawable(Drawable.createFromStream(stream, null));
		} catch (IOException e) {
			localImageView = null;
		}
		return localImageView;
	}
}
