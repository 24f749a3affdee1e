package zoom;

import java.util.Observable;

/**
 * The content's aspect ratio divided by the view's.
 */
public class AspectQuotient extends Observable {

	private float aspectQuotient;

	public float get() {
		return aspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
		final float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (aspectQuotient != this.aspectQuotient) {
			this.aspectQuotient = aspectQuotient;
			setChanged();
		}
	}
}
