package app.bookmark.support;

/**
 * Hands an ellipsize change to a listener. No listener can be registered, so there is nothing to call.
 */
public abstract class ListenerDispatcher {
	public static void dispatch(Object listener) {
	}
}
