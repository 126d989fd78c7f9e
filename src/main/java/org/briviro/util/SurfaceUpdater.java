package org.briviro.util;

import android.view.View;

/**
 * The view that shows the MIDP screen. A null clip in updateSurface means the whole surface.
 */
public interface SurfaceUpdater {
	public void updateSurface(Rect clip);

	public boolean isFinishRepaint();

	public void onDestory();

	public View getSurfaceView();
}
