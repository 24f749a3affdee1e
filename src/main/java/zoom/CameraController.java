package zoom;

public class CameraController {

	private final ZoomState zoomState = new ZoomState();
	private AspectQuotient aspectQuotient;

	public CameraController() {
		reset();
	}

	public ZoomState getZoomState() {
		return zoomState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		this.aspectQuotient = aspectQuotient;
	}

	public void reset() {
		zoomState.setPanX(0.5f);
		zoomState.setPanY(0.5f);
		zoomState.setZoom(1);
		zoomState.notifyObservers();
	}

	// dx and dy are fractions of the view's width and height
	public void pan(float dx, float dy) {
		final float aq = aspectQuotient.get();
		zoomState.setPanX(zoomState.getPanX() + dx / zoomState.getZoomX(aq));
		zoomState.setPanY(zoomState.getPanY() + dy / zoomState.getZoomY(aq));
		zoomState.notifyObservers();
	}

	// x and y are the fixed point, as fractions of the view's width and height
	public void zoom(float factor, float x, float y) {
		final float aq = aspectQuotient.get();
		final float oldZoomX = zoomState.getZoomX(aq);
		final float oldZoomY = zoomState.getZoomY(aq);
		zoomState.setZoom(zoomState.getZoom() * factor);
		final float newZoomX = zoomState.getZoomX(aq);
		final float newZoomY = zoomState.getZoomY(aq);
		// keep the content under (x, y) in place
		zoomState.setPanX(zoomState.getPanX() + (x - 0.5f) * (1 / oldZoomX - 1 / newZoomX));
		zoomState.setPanY(zoomState.getPanY() + (y - 0.5f) * (1 / oldZoomY - 1 / newZoomY));
		zoomState.notifyObservers();
	}
}
