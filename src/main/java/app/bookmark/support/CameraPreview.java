/*
 * Shows a live camera preview on a SurfaceView and feeds frames to a buffered preview callback.
 * The constructor captures the camera's supported and current preview sizes and registers for
 * surface events; onMeasure then picks a preview size suited to the view's measured dimensions,
 * and surfaceChanged applies that size, NV21 format and rotation, queues frame buffers and
 * restarts the preview with autofocus. surfaceChanged therefore needs onMeasure to have run first.
 */
package app.bookmark.support;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;
	private Camera.Size previewSize;
	private List<Camera.Size> supportedPreviewSizes;
	private Camera.Size optimalSize;
	private int displayOrientation;
	private int rotation;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, int displayOrientation, int rotation, Camera.PreviewCallback
			previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
		super(context);

		this.camera = camera;
		this.displayOrientation = displayOrientation;
		this.rotation = rotation;
		this.autoFocusCallback = autoFocusCallback;

		Camera.Parameters parameters = camera.getParameters();
		supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		previewSize = parameters.getPreviewSize();

		// With buffered callbacks the camera delivers frames only into buffers added by
		// addCallbackBuffer, which surfaceChanged supplies.
		camera.setPreviewCallbackWithBuffer(previewCallback);

		// install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Prefers an exact match to the view size, otherwise the size whose short-to-long side ratio
	 * is nearest the view's, falling back to defaultSize when no list is given or none passes the
	 * pixel limits. E.g. a 1080x1920 view and a 1280x720 size: 921600 pixels is within limits,
	 * orientations differ so it is compared as 720x1280, and its ratio 0.5625 equals the target,
	 * so diff is 0.
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, Camera.Size defaultSize, int width, int height) {

		if (sizes == null) {
			return defaultSize;
		}

		float targetRatio = (float) Math.min(width, height) / Math.max(width, height);

		Camera.Size optimalSize = null;
		float minDiff = Float.MAX_VALUE;

		// sizes are checked from largest to smallest
		for (Camera.Size size : sortBySize(sizes)) {
			final int previewWidth = size.width;
			final int previewHeight = size.height;

			// only accept sizes within a fixed pixel count range
			if (previewWidth * previewHeight < 150400) {
				continue;
			} else if (previewWidth * previewHeight > 960 * 960) {
				continue;
			}

			int newWidth = previewWidth;
			int newHeight = previewHeight;
			if (((previewWidth < previewHeight) ^ (width < height))) { // swap if portrait/landscape differ
				newWidth = previewHeight;
				newHeight = previewWidth;
			}

			if ((newWidth == width) && (newHeight == height)) {
				return size;
			} else {
				float ratio = (float) Math.min(newWidth, newHeight) / Math.max(newWidth, newHeight);
				float diff = Math.abs(ratio - targetRatio);
				// Strict less-than keeps the first, and so largest, size among equal ratios.
				if (diff < minDiff) {
					optimalSize = size;
					minDiff = diff;
				}
			}
		}
		return optimalSize != null ? optimalSize : defaultSize;
	}

	// sorts sizes by pixel count, largest first
	private List<Camera.Size> sortBySize(List<Camera.Size> sizeList) {
		// Sorts the given list in place, so the caller's list is reordered too.
		Collections.sort(sizeList, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size o1, Camera.Size o2) {
				final int s1 = o1.width * o1.height;
				final int s2 = o2.width * o2.height;
				if (s2 < s1) {
					return -1;
				} else if (s2 > s1) {
					return 1;
				}
				return 0;
			}
		});
		return sizeList;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = View.resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (supportedPreviewSizes != null) {
			optimalSize = getOptimalSize(supportedPreviewSizes, previewSize, width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// we can set preview camera here because the surface has been created
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d(AppUtils.getClassName(CameraPreview.this), "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (this.holder.getSurface() == null) {
			return;
		}

		// stop the current preview
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// ignored; we might not be previewing
		}

		// do stuff to the (potentially) new surface
		try {
			// set preview size and orientation
			Camera.Parameters parameters = camera.getParameters();
			// Parameters are changed only after the preview has stopped; this block needs
			// optimalSize set by onMeasure, and any failure in it is swallowed so the preview
			// still restarts.
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			parameters.setRotation(rotation);
			camera.setDisplayOrientation(displayOrientation);
			camera.setParameters(parameters);

			// queue two frame buffers sized for the preview
			final int bitsPerPixel = ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat());
			// E.g. NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 =
			// 1382400 bytes per buffer.
			final int bufferSize = optimalSize.width * optimalSize.height * bitsPerPixel / 8;
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.addCallbackBuffer(new byte[bufferSize]);
		} catch (Throwable e) {
			// ignored
		}

		// start preview with new settings
		try {
			camera.startPreview();
			// Autofocus is requested only after startPreview, as the camera needs a running
			// preview for it.
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d(AppUtils.getClassName(CameraPreview.this), "Error starting camera preview: " + e.getMessage());
		}
	}
}
