package com.mirazo.appsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import com.mirazo.appsearch.stub.StubServer;

/**
 * The start command (README): Robolectric creates the Application and launches the manifest's
 * launcher activity on the phone that PhoneApplication sets up, then prints what the screen shows.
 * The stand-in answers nothing until the activity is up, as a phone's network is slower than its
 * first screen: the silent upgrade check at start needs that screen for its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Activity activity;
		Class<? extends Activity> home;
		synchronized (StubServer.class) {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			home = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			activity = Robolectric.buildActivity(home, launch).setup().get();
		}
		PhoneApplication.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("app server stand-in: " + System.getProperty("appsearch.server"));
		System.out.println(activity.getTitle() + " (" + home.getSimpleName() + ")");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
