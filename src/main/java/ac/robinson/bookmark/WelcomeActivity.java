package ac.robinson.bookmark;

import app.resources.ItemIds;
import app.resources.LayoutFragment;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by MainActivity on first start (request 3316). Its button stores the welcome flag and
 * returns RESULT_OK; back returns without it, and MainActivity then closes.
 */
public class WelcomeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ItemIds.activityWelcome);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(ViewIds.welcomeContainer,
					LayoutFragment.newInstance(ItemIds.welcomePage)).commit();
		}
		findViewById(ViewIds.welcomeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOutOfMemory(WelcomeActivity.this);
			}
		});
	}

	/**
	 * Also the button's action: stores the welcome flag and finishes with RESULT_OK, so a welcome
	 * page that cannot be inflated is skipped rather than shown again.
	 */
	public static void handleOutOfMemory(Activity activity) {
		activity.getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit()
				.putBoolean(activity.getString(StringIds.welcomeDoneKey), true).apply();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
