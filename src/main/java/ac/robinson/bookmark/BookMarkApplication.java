/*
 * Runs the app's startup initialiser when the application process is created.
 */
package ac.robinson.bookmark;

import android.app.Application;

import startup.AppInitializer;

public class BookMarkApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.start(this);
	}
}
