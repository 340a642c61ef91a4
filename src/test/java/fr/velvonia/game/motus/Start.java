package fr.velvonia.game.motus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: plays the launcher's part under Robolectric. It launches the MAIN/LAUNCHER activity,
 * lets its start-up work finish and prints the texts that the screen then shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		// Decoding media is the device's part: every sound of the app is known to the host.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		launcher.setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
				.setup().get();
		finishBackgroundWork();
		print(activity.getWindow().getDecorView());
	}

	/** Waits for the AsyncTasks and runs what they post to the main thread. */
	private static void finishBackgroundWork() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getCompletedTaskCount() < pool.getTaskCount());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
