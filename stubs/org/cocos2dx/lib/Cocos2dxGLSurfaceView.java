// Plain stand-in for the cocos2d-x engine's GL view: it keeps the multitouch flag and has no
// renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private boolean mMultitouch;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void multitouchSet(boolean enabled) {
		mMultitouch = enabled;
	}

	public boolean multitouchGet() {
		return mMultitouch;
	}
}
