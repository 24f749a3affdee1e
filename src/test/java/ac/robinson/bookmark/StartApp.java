/*
 * Starts the app as a launcher would, presses the welcome button, then renders the resulting main
 * screen to target/start.png and prints its title and every visible non-empty text. The activity
 * class is read from the package's launcher intent, not named in the test. Native graphics mode
 * makes drawing produce real pixels.
 */
package ac.robinson.bookmark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.resources.ViewIds;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): launches the app through its launcher intent against
 * the stand-in web service, passes the welcome screen, draws the main screen to target/start.png and prints its
 * visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The component gives only a class name, so the class is loaded by name and cast; the
		// unchecked warning belongs to that cast.
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(
				launcher.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcherClass, launcher).setup().get();

		Intent welcomeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
		welcome.findViewById(ViewIds.welcomeButton).performClick();
		shadowOf(main).receiveResult(welcomeIntent, shadowOf(welcome).getResultCode(), null);
		// Waits until the main screen has a title after the welcome result is delivered.
		waitFor(() -> main.getTitle() != null);

		View screen = main.getWindow().getDecorView();
		// The decor view already has its size from setup's layout pass, and ARGB_8888 keeps full
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + main.getTitle());
		printTexts(screen);
	}

	private static void printTexts(View view) {
		// A TextView that is hidden or empty is skipped. Any other ViewGroup is walked child by
		// child, depth first in layout order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
