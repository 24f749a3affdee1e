/*
 * Turns touch events on a view into pan and zoom calls on a CameraController. Positions are passed
 * as fractions of the view's width and height rather than pixels. Every event goes to the
 * ScaleGestureDetector first, and one-finger moves pan only while it reports no scale in progress.
 * lastX and lastY carry the previous pointer position from one event to the next. setController
 * has to be called before the first touch, because both paths call the controller.
 */
package zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * One finger pans, two fingers pinch-zoom about their focus point.
 */
public class ZoomTouchListener implements View.OnTouchListener {

	private final ScaleGestureDetector scaleDetector;
	private CameraController controller;
	private View view;
	private float lastX;
	private float lastY;

	public ZoomTouchListener(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The focus point in pixels is divided by the view's size to give 0..1 of each
				// side. view is the one stored by onTouch just before this event reached the
				// detector.
				controller.zoom(detector.getScaleFactor(), detector.getFocusX() / view.getWidth(),
						detector.getFocusY() / view.getHeight());
				return true;
			}
		});
	}

	public void setController(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This has to come before the detector call below, because onScale reads view.
		view = v;
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					// The drag is negated and scaled to the view, so content follows the finger.
					// For example, a 100 px drag to the right in a 1000 px wide view pans by -0.1.
					controller.pan(-(event.getX() - lastX) / v.getWidth(), -(event.getY() - lastY) / v.getHeight());
				}
				// This is updated even when no pan happened, so the first move after a pinch does
				// not jump by the whole distance the finger travelled during it.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// carry on dragging with the finger that stays down
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}
		return true;
	}
}
