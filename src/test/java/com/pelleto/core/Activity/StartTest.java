/*
 * Launches the app's launcher activity under Robolectric and checks that it shows the cocos2d-x
 * view, reports its version and records its first launch. Its static helpers are also used by
 * BillingTest: launch runs the activity through setup, field reads a private field by reflection,
 * and await pumps the main looper until a condition holds.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Launches the manifest's launcher activity as the system would. */
	@SuppressWarnings("unchecked")
	public static ActivityController<CoreActivity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class named by the launch intent's component is loaded by name, so the test follows
		// whatever activity the manifest marks as launcher; with no launcher entry, intent is null
		// and this line throws.
		Class<? extends CoreActivity> type = (Class<? extends CoreActivity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<CoreActivity>) Robolectric.buildActivity(type, intent).setup();
	}

	/** The objects the C++ game holds through InitJniBrige. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Only fields declared by the object's own runtime class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Runs the main looper until work done on other threads has reported back. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep plus a looper idle, so about 5 seconds of sleeping
		// before the final assertion fails the test; idling lets callbacks posted to the main
		// thread run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void launcherStartsTheGame() throws Exception {
		ActivityController<CoreActivity> controller = launch();
		CoreActivity activity = controller.get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("1.0;1", activity.getApplicationVersion());
		// The default true makes this fail unless the launch stored false under that key.
		assertFalse(activity.getSharedPreferences("gcGPSDeclined", 0).getBoolean("FirstTimeLaunched", true));

		controller.pause().stop().destroy();
	}
}
