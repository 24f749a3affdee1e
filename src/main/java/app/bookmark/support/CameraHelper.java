package app.bookmark.support;

import android.hardware.Camera;

public class CameraHelper {

	public static class CameraInfoHolder {
		public Integer orientation;
		public int cameraId;
	}

	// opens the first camera facing the requested way, filling in its details; null when there is none or it fails
	public static Camera openCamera(boolean front, CameraInfoHolder holder) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0, n = Camera.getNumberOfCameras(); i < n; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				holder.orientation = info.orientation;
				holder.cameraId = i;
				try {
					return Camera.open(i);
				} catch (RuntimeException e) {
					return null;
				}
			}
		}
		return null;
	}

	// as in the documentation of Camera.setDisplayOrientation; a front camera's preview is mirrored
	public static int calculateDisplayOrientation(int rotationDegrees, int cameraOrientation, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (cameraOrientation + rotationDegrees) % 360) % 360;
		}
		return (cameraOrientation - rotationDegrees + 360) % 360;
	}
}
