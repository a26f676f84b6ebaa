package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.alronix.songsen.HTTPClient;
import com.alronix.songsen.HTTPLocalStorage;
import com.alronix.songsen.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device that runs the app, with Robolectric as its host: it serves the channel
 * site's stand-in, gives the app its private folder, launches SplashActivity and, as Android's
 * activity manager and touch screen would, follows each activity the app starts or finishes and
 * feeds it the steps given in -Dsteps, printing the screen after each. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String[] VIDEO_STATES = { "stopped", "started", "suspended", "paused", "resumed" };
	private static Process site;

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int toasts;

	/** Serves dir as the channel site: a static-file server on the address that stubs/hosts names. */
	public static void startSite(File dir) throws Exception {
		if (site != null) return;
		site = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.2",
				"--directory", dir.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/site.log"))).start();
		Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.2", 80)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IOException("the channel site did not start");
	}

	/** Points the app's private folder, /data/data/... on a device, at dir. */
	public static void useAppFolder(File dir) {
		HTTPClient.APP_PATH = dir.getAbsolutePath() + "/";
		HTTPLocalStorage.TMP_INNER_PATH = dir.getAbsolutePath() + "/tmp/";
	}

	/** Lets the app's AsyncTasks, threads and Handler messages run until all is quiet. */
	public static void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 25; quiet++) {
			Thread.sleep(20);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			}
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts the app from an activity, as the launcher does, and follows it until all is quiet. */
	public void launch(Class<? extends Activity> activity) throws Exception {
		System.out.println("  the launcher opens " + activity.getSimpleName());
		stack.add(Robolectric.buildActivity(activity).setup());
		follow();
	}

	/** Does what the activity manager does for each startActivity and finish. */
	public void follow() throws Exception {
		for (boolean moved = true; moved;) {
			settle();
			moved = false;
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.pause();
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("  " + below.get().getClass().getSimpleName() + " opens " + c.getSimpleName());
				stack.add(Robolectric.buildActivity(c, intent).setup());
				below.stop();
				moved = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (!stack.get(i).get().isFinishing()) continue;
				ActivityController<? extends Activity> done = stack.remove(i);
				System.out.println("  " + done.get().getClass().getSimpleName() + " closes");
				if (i == stack.size()) {
					done.pause().stop();
					if (i > 0) stack.get(i - 1).restart().resume();
				}
				done.destroy();
				moved = true;
			}
		}
		if (top() != null) {
			for (View v : find(v -> v instanceof ViewPager)) turnPage((ViewPager) v);
		}
	}

	/** Runs a page turn to its end, a frame every 16 ms of the app's clock, as the screen draws it. */
	private static void turnPage(ViewPager pager) {
		int end = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
		for (int frame = 0; frame < 100 && pager.getScrollX() != end; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	/** Taps the nth visible view (from 1) with that id name, as a finger would. */
	public void tap(String idName, int n) throws Exception {
		List<View> found = find(v -> idName.equals(idName(v)));
		if (found.size() < n) {
			System.out.println("  no visible view " + idName + "#" + n);
			return;
		}
		View v = found.get(n - 1);
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		follow();
	}

	/** The visible views of the current activity that match, in drawing order. */
	public List<View> find(Predicate<View> match) {
		List<View> found = new ArrayList<>();
		find(top().getWindow().getDecorView(), match, found);
		return found;
	}

	private void find(View v, Predicate<View> match, List<View> found) {
		if (!visible(v)) return;
		if (match.test(v)) found.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), match, found);
		}
	}

	private static boolean visible(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	private static String idName(View v) {
		Resources res = v.getResources();
		if (v.getId() == View.NO_ID || !v.getContext().getPackageName().equals(res.getResourcePackageName(v.getId()))) return null;
		return res.getResourceEntryName(v.getId());
	}

	/** The user swipes the pager to page n. */
	public void swipe(int n) throws Exception {
		((ViewPager) find(v -> v instanceof ViewPager).get(0)).setCurrentItem(n);
		follow();
	}

	public void back() throws Exception {
		top().onBackPressed();
		follow();
	}

	/** Lets seconds of the app's clock pass. */
	public void waitFor(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		follow();
	}

	/** Prints the current activity, each visible view and any new toast. */
	public void print() {
		if (top() == null) {
			System.out.println("  the app has closed");
			return;
		}
		System.out.println("  screen " + top().getClass().getSimpleName());
		print(top().getWindow().getDecorView(), "  ");
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	private void print(View v, String indent) {
		if (!visible(v)) return;
		String id = idName(v);
		boolean leaf = !(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0;
		if (id != null || leaf && (v instanceof TextView || v instanceof ImageView || !v.getClass().getName().startsWith("android."))) {
			StringBuilder line = new StringBuilder(indent + v.getClass().getSimpleName() + (id == null ? "" : " " + id));
			if (v instanceof TextView) line.append(" \"" + ((TextView) v).getText() + "\"");
			if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) line.append(" (checked)");
			if (v instanceof ImageView) line.append(" [" + picture((ImageView) v) + "]");
			if (v instanceof VideoView) {
				MediaController controller = ReflectionHelpers.getField(v, "mMediaController");
				line.append(" " + shadowOf((VideoView) v).getVideoURIString() + " ("
						+ VIDEO_STATES[shadowOf((VideoView) v).getCurrentVideoState()]
						+ (controller != null && controller.isShowing() ? ", controller shown)" : ")"));
			}
			System.out.println(line);
			indent += "  ";
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	/** The drawable resource an ImageView shows, or what it shows. */
	public static String picture(ImageView v) {
		int res = ReflectionHelpers.getField(v, "mResource");
		if (res != 0) return v.getResources().getResourceEntryName(res);
		Drawable d = v.getDrawable();
		return d == null ? "empty" : "picture " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
	}

	@Test
	public void run() throws Exception {
		List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("steps", "").trim().split("\\s+")));
		steps.remove("");
		useAppFolder(new File("target/app"));
		if (!steps.remove("nosite")) startSite(new File("stubs/site"));
		if (steps.remove("offline")) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		System.out.println("> start");
		launch(SplashActivity.class);
		print();
		for (int i = 0; i < steps.size() && top() != null; i++) {
			String step = steps.get(i);
			if (step.equals("back")) {
				System.out.println("> back");
				back();
			} else {
				String arg = steps.get(++i);
				step += " " + arg;
				System.out.println("> " + step);
				if (step.startsWith("tap ")) {
					String[] idAndN = arg.split("#");
					tap(idAndN[0], idAndN.length > 1 ? Integer.parseInt(idAndN[1]) : 1);
				} else if (step.startsWith("swipe ")) {
					swipe(Integer.parseInt(arg));
				} else if (step.startsWith("wait ")) {
					waitFor(Integer.parseInt(arg));
				} else {
					throw new IllegalArgumentException("unknown step " + step);
				}
			}
			print();
		}
	}
}
