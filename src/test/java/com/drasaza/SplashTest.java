/*
 * Robolectric tests that start the app through the launcher intent of com.galreto.fps, after
 * setting the package's signatures, and check the splash that comes up. They cover its full-screen
 * white layout with a logo and a turning spinner placed from the screen size, a start counter kept
 * in shared preferences, the hand-over to UnityPlayerActivity followed by finishing, and the
 * process being killed when a foreign signer is present. Every test goes through launch, and image
 * reads the views from the layout that launch builds.
 */
package com.drasaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/** Starts the app as the launcher does, by the launcher intent of com.galreto.fps. */
	private Activity launch(Signature... signers) throws Exception {
		// The signatures are set before the activity is built, so the splash sees them as soon as
		// it is created; calling launch() with no arguments sets an empty array.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.galreto.fps").signatures = signers;
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galreto.fps");
		// The class comes from the launcher intent rather than being named here, and setup() runs
		// the activity through create, start and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private ImageView image(Activity activity, int index) {
		// The first child of the content view is the splash layout, with the logo at index 0 and
		// the spinner at index 1.
		return (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	private void assertSpinner(ImageView spinner, int size, int left, int top) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
		assertEquals(size, params.width);
		assertEquals(size, params.height);
		assertEquals(left, params.leftMargin);
		assertEquals(top, params.topMargin);
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void launchShowsFullScreenSplashWithTurningSpinner() throws Exception {
		ShadowChoreographer.setPaused(true); // holds the clock, which frames would run past the turn's end
		Activity activity = launch();
		assertTrue(activity instanceof Splash);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ImageView logo = image(activity, 0), spinner = image(activity, 1);
		// The white background belongs to the parent layout, not to the logo.
		assertEquals(0xffffffff, ((ColorDrawable) ((ViewGroup) logo.getParent()).getBackground()).getColor());
		assertNotNull(logo.getDrawable());
		assertNotNull(spinner.getDrawable());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, logo.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, logo.getLayoutParams().height);
		// The left margin centres the spinner horizontally: (1080 - 154) / 2 = 463, and the top of
		// 1440 is three quarters of the 1920 height.
		assertSpinner(spinner, 154, 463, 1440);
		Animation turn = spinner.getAnimation();
		assertTrue(turn instanceof RotateAnimation);
		assertEquals(3500, turn.getDuration());
		// halfway through a turn from 0 to 360 degrees the spinner stands at 180
		Transformation halfway = new Transformation();
		// The animation must be initialized before getTransformation can compute the matrix.
		turn.initialize(154, 154, 1080, 1920);
		turn.setStartTime(0);
		// 1750 ms is half of the 3500 ms turn, so the angle is 180 degrees and its cosine, which
		// is MSCALE_X, is -1.
		turn.getTransformation(1750, halfway);
		float[] matrix = new float[9];
		halfway.getMatrix().getValues(matrix);
		assertEquals(-1, matrix[Matrix.MSCALE_X], 1e-3);
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp")
	public void landscapeSpinnerIsAnEighthOfTheHeight() throws Exception {
		// 135 is 1080 / 8, and the left margin is (1920 - 135) / 2 = 892.5, which rounds to 893.
		assertSpinner(image(launch(), 1), 135, 893, 864);
	}

	@Test
	public void eachLaunchCountsOneStart() throws Exception {
		// The preferences persist across launches within a test, so the stored count matches the
		// loop counter.
		for (int launches = 1; launches <= 2; launches++) {
			launch();
			assertEquals(launches, RuntimeEnvironment.getApplication().getSharedPreferences("25az", Context.MODE_PRIVATE).getInt("StartCount", 0));
		}
	}

	@Test
	public void handsOverToTheGameAndFinishes() throws Exception {
		Activity activity = launch();
		Intent started = null;
		// The game is not started during setup, so this polls every 50 ms for up to ten seconds.
		for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void foreignSignerKillsTheProcessAndNoSignerDoesNot() throws Exception {
		launch();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		launch(new Signature("0badc0de"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
