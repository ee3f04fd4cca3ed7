/*
 * Picks how the app starts. For the CHANNEL_BAIDU platform type it waits for the Hgod init
 * callback. Otherwise it shows a sliding splash image when the needSplash setting asks for it and
 * no user is logged in, or goes straight on. Each of these paths ends in startGameAndFinish, which
 * launches the activity named by the g_class_name string resource and closes this one. The splash
 * path loads its image on the UI thread and chains two 2000 ms delays before launching.
 */
package com.talratro.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.ResourceLoader;
import com.peldalin.sdk.lib.ui.LoadingDialog;
import com.peldalin.sdk.plugin.PluginManager;

/**
 * Entry activity that either hands control to the Baidu channel SDK, shows the splash image before
 * launching the game, or launches the game at once.
 */
public class HgodSplashActivity extends Activity {
	
	static {
		// Runs once when the class is loaded, before any onCreate.
		GlobalConfig.initLibrary();
	}

	ViewAnimator mAnimator;
	private LoadingDialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobalCache.getInstance(this);
		
		// A failed plugin check stops start-up with an exception; the details are in what verify
		// logged.
		if(!PluginManager.getInstance(this).verify())
			throw new RuntimeException("See logs above");

		if (GlobalCache.getInstance().getPlatformType()
				.equalsIgnoreCase(IFunction.CHANNEL_BAIDU)) {
			Hgod.setUserListener(this, new Hgod.HgodUserListener() {
				
				@Override
				public void onFinished(Hgod.HgodResult result) {
					Log.i("BoyspSplashActivity", "CODE_INIT_FINISHED:"
							+ result.code);
					// Only CODE_INIT_FINISHED launches the game; any other code is just logged.
					if (result.code == CODE_INIT_FINISHED)
						startGameAndFinish();
				}
			});
			Hgod.onCreate(this);
		} else {
			// Compared ignoring case, so "TRUE" also turns the splash on.
			if (GlobalCache.getInstance().getSetting("needSplash")
					.equalsIgnoreCase("true") && !Hgod.isLogin()) {
				doStart();
			} else {
				startGameAndFinish();
			}
		}
	}

	private void showLoading() {
		// One dialog is made on first use and reused on later calls; dismissLoading does nothing
		// if it was never made.
		if (mLoading == null) {
			mLoading = new LoadingDialog(this, false);
		}

		mLoading.show();
	}

	private void dismissLoading() {
		if (this.mLoading != null)
			this.mLoading.dismiss();
	}

	private void doStart() {
		ViewAnimator animator = new ViewAnimator(this);
		mAnimator = animator;
		this.setContentView(animator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Animation aniIn = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);

		Animation aniOut = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);

		animator.setInAnimation(aniIn);
		animator.setOutAnimation(aniOut);

		// Lets the single splash view slide in with aniIn when it is first displayed.
		animator.setAnimateFirstView(true); 
		ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		animator.addView(view,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		new Thread() {
			public void run() {
				HgodSplashActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ResourceLoader resourceLoader = new ResourceLoader(getApplicationContext());
						resourceLoader.register("hgod", "drawable");
						resourceLoader.load();
						// Any orientation other than landscape, including undefined, uses the
						// portrait file.
						boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

						String file = isLandscape ? "splash_l.png"
								: "splash_p.png";
						Drawable splash = resourceLoader.getDrawable(
								file);
						view.setBackgroundDrawable(splash);
						// The game starts about 4000 ms after the image is set: 2000 ms here, then
						// mNextRunnable posts another 2000 ms.
						mAnimator.postDelayed(mNextRunnable, 2000);
					}
				});
			};
		}.start();
	}

	Runnable mNextRunnable = new Runnable() {
		@Override
		public void run() {
			mAnimator.postDelayed(new Runnable() {

				@Override
				public void run() {
					startGameAndFinish();
				}

			}, 2000);
		}
	};

	final void startGameAndFinish() {
		try {
			int classNameId = getResources().getIdentifier("g_class_name",
					"string", getPackageName());
			// getIdentifier returns 0 when no resource has that name, so the id is then read by
			// reflection from the app's generated R$string class.
			if (classNameId == 0) {
				classNameId = Class.forName(
						getPackageName() + ".R$string").getField("g_class_name").getInt(null);
			}
			Intent intent = new Intent();
			intent.setComponent(
					new ComponentName(getPackageName(), getString(classNameId)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// finish() right after startActivity removes the splash, so Back does not return to
			// it.
			finish();
		} catch (Throwable th) {
			th.printStackTrace();
			// Any failure, whether in lookup, reflection or launch, becomes a RuntimeException
			// that points at the strings file.
			throw new RuntimeException("does your package include file res/values/g_strings.xml?");
		}
	}
}
