package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Launches the manifest's launcher activity as the system would. */
	@SuppressWarnings("unchecked")
	static ActivityController<CoreActivity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends CoreActivity> type = (Class<? extends CoreActivity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<CoreActivity>) Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void launcherStartsTheGame() throws Exception {
		ActivityController<CoreActivity> controller = launch();
		CoreActivity activity = controller.get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("1.0;1", activity.getApplicationVersion());
		assertFalse(activity.getSharedPreferences("gcGPSDeclined", 0).getBoolean("FirstTimeLaunched", true));

		controller.pause().stop().destroy();
	}
}
