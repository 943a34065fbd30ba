package com.fenvitra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitra.xxsfjl.XxsApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the Android host (a device is not rebuilt): Robolectric runs the app. It launches
 * the manifest's launcher activity, starts the activities the app starts, hands results back,
 * prints the app's log lines and what the screen shows, and takes, one per line on standard input,
 * what the game's native side and the player do:
 *
 *   login | pay ORDERID WAREID UID PRICE | share TEXT | usercenter | quit | info
 *   click TEXT-OR-VIEW-ID | back | screen | exit
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private int logsShown = 0;
	private int dialogsShown = 0;
	// the framework's own log lines, which the host leaves out
	private static final List<String> FRAMEWORK_TAGS = Arrays.asList("OverlayConfig", "LifecycleMonitor",
			"WindowOnBackDispatcher");

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		System.out.print("> ");
		System.out.flush();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("exit");) {
			String[] word = line.trim().split("\\s+", 2);
			String arg = word.length > 1 ? word[1] : "";
			switch (word[0]) {
			case "login": XxsApp.login(); break;
			case "share": XxsApp.share(arg); break;
			case "usercenter": XxsApp.userCenter(); break;
			case "quit": XxsApp.quit(); break;
			case "info":
				System.out.println("platform " + XxsApp.getPlatformID() + ", params " + XxsApp.getParam1()
						+ " " + XxsApp.getParam2() + " " + XxsApp.getParam3());
				break;
			case "pay":
				String[] p = arg.split("\\s+");
				XxsApp.pay(p[0], p[1], p[2], p[1], Integer.parseInt(p[3]), 1, "role", "1", 1, 1, "server", 0, 0, "");
				break;
			case "click": click(arg); break;
			case "back": back(); break;
			case "screen": case "": break;
			default: System.out.println("unknown: " + line);
			}
			settle();
			screen();
			System.out.print("> ");
			System.out.flush();
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs the main looper, started activities and finished ones until the app has been quiet a while. */
	private void settle() throws Exception {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 800) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				busy = true;
				if (started.getComponent() == null) {
					Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
					System.out.println("[host] share sheet: " + shared.getStringExtra(Intent.EXTRA_TEXT));
				} else {
					Activity caller = top();
					launch(started);
					if (shadowOf(caller).peekNextStartedActivityForResult() != null) {
						requestCodes.put(top(), shadowOf(caller).getNextStartedActivityForResult().requestCode);
					}
				}
			}
			for (int i = stack.size() - 1; i > 0; i--) {
				Activity activity = stack.get(i).get();
				if (activity.isFinishing()) {
					busy = true;
					stack.remove(i).pause().stop().destroy();
					Integer requestCode = requestCodes.remove(activity);
					if (requestCode != null) {
						shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode,
								shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
				}
			}
			printLogs();
			for (; dialogsShown < ShadowDialog.getShownDialogs().size(); dialogsShown++) {
				System.out.println("[host] dialog shown:");
				dump(ShadowDialog.getShownDialogs().get(dialogsShown).getWindow().getDecorView(), "  ");
			}
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	private void printLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (!FRAMEWORK_TAGS.contains(item.tag)) {
				System.out.println("[log] " + item.tag + ": " + item.msg);
			}
		}
	}

	private List<View> windows() {
		List<View> windows = new ArrayList<>();
		windows.add(top().getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				windows.add(dialog.getWindow().getDecorView());
			}
		}
		return windows;
	}

	private void screen() {
		System.out.println("== screen: " + top().getClass().getSimpleName());
		for (View window : windows()) {
			if (window != windows().get(0)) {
				System.out.println("-- dialog");
			}
			dump(window, "  ");
		}
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(indent + (view.isClickable() ? "[" + text + "]" : text));
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(indent + "<" + (res > 0 ? view.getResources().getResourceEntryName(res) : "image") + ">");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + " ");
			}
		}
	}

	/** Clicks the view showing that text or having that id name, topmost window first. */
	private void click(String label) {
		List<View> windows = windows();
		for (int w = windows.size() - 1; w >= 0; w--) {
			View view = find(windows.get(w), label);
			if (view != null) {
				while (!view.isClickable() && view.getParent() instanceof View
						&& !(view.getParent() instanceof AdapterView)) {
					view = (View) view.getParent();
				}
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else {
					view.performClick();
				}
				return;
			}
		}
		System.out.println("nothing shows " + label);
	}

	private View find(View view, String label) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())
				|| label.equals(idName(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException noName) {
			return null;
		}
	}

	private void back() {
		List<View> windows = windows();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && windows.get(windows.size() - 1) == dialog.getWindow().getDecorView()) {
				dialog.onBackPressed();
				return;
			}
		}
		top().onBackPressed();
	}
}
