/*
 * Runs the app under Robolectric. start() points the djpay.server and tenpay.server properties at
 * servers it starts, unless they are already set, then launches the launcher activity. settle()
 * keeps idling the main looper, pushing each newly started activity on the stack and destroying
 * finishing ones above the first. It hands each result to the activity below by its remembered
 * request code and prints new logs and dialogs, until 20 quiet looks or 20 seconds. click()
 * searches windows from the topmost for a visible view with that text or id name, then taps it or
 * its nearest clickable ancestor, as an item click inside an AdapterView.
 */
package com.fenvitra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitra.stubs.PayServer;
import com.fenvitra.stubs.TenpayServer;
import com.fenvitra.xxsfjl.XxsApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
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
 * Stand-in for the Android host (a device is not rebuilt): Robolectric runs the app. It starts the
 * pay server and Tenpay stand-ins on this machine and points the app at them, launches the
 * manifest's launcher activity, starts the activities the app starts, ends the finished ones and
 * hands their results back, prints the app's log lines, each dialog shown and what the screen
 * shows, and takes, one per line on standard input, what the game's native side and the player do:
 *
 *   login | pay ORDERID WAREID UID PRICE | share TEXT | usercenter | quit | info
 *   click TEXT-OR-VIEW-ID | back | screen | exit
 */
public class AppHost {
	/** The API key that XxsAppDJ signs with, which the pay server stand-in checks. */
	public static final String API_KEY = "YOUR_DJ_API_KEY";
	// the framework's own log lines, which the host leaves out
	private static final List<String> FRAMEWORK_TAGS = Arrays.asList("OverlayConfig", "LifecycleMonitor",
			"WindowOnBackDispatcher");

	private final PrintStream out;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private int logsShown = 0;
	private int dialogsShown = 0;

	public AppHost(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Robolectric's runner is what sets up the Android environment that the app runs in. */
	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void run() throws Exception {
			new AppHost(System.out).run();
		}
	}

	private void run() throws Exception {
		start();
		screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		out.print("> ");
		out.flush();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("exit");) {
			String[] word = line.trim().split("\\s+", 2);
			String arg = word.length > 1 ? word[1] : "";
			try {
				command(word[0], arg);
			} catch (RuntimeException e) {
				out.println(e);
			}
			settle();
			screen();
			out.print("> ");
			out.flush();
		}
	}

	private void command(String word, String arg) {
		switch (word) {
		case "login": XxsApp.login(); break;
		case "share": XxsApp.share(arg); break;
		case "usercenter": XxsApp.userCenter(); break;
		case "quit": XxsApp.quit(); break;
		case "info":
			out.println("platform " + XxsApp.getPlatformID() + ", params " + XxsApp.getParam1()
					+ " " + XxsApp.getParam2() + " " + XxsApp.getParam3());
			break;
		case "pay":
			String[] p = arg.split("\\s+");
			XxsApp.pay(p[0], p[1], p[2], p[1], Integer.parseInt(p[3]), 1, "role", "1", 1, 1, "server", 0, 0, "");
			break;
		case "click": click(arg); break;
		case "back": back(); break;
		case "screen": case "": break;
		default: out.println("unknown: " + word);
		}
	}

	/** Starts the stand-in servers (unless a server is already set) and launches the app. */
	public void start() throws Exception {
		if (System.getProperty("djpay.server") == null) {
			System.setProperty("djpay.server", PayServer.start(API_KEY));
		}
		if (System.getProperty("tenpay.server") == null) {
			System.setProperty("tenpay.server", TenpayServer.start());
		}
		Context app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
	}

	/** The activity on top. */
	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/**
	 * Runs the main looper, the activities the app starts and ends, until 20 looks in a row, 10 ms
	 * apart, have found the looper idle, the app's own threads done and nothing started or ended: a
	 * pause of the JVM between looks never ends it.
	 */
	public void settle() throws Exception {
		long begun = System.currentTimeMillis();
		for (int quietLooks = 0; quietLooks < 20 && System.currentTimeMillis() - begun < 20000;) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appThreadsRunning();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				busy = true;
				if (started.getComponent() == null) {
					Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
					out.println("[host] share sheet: " + shared.getStringExtra(Intent.EXTRA_TEXT));
				} else {
					// Robolectric lists every start here too, a plain one with request code -1
					int requestCode = shadowOf(top()).getNextStartedActivityForResult().requestCode;
					launch(started);
					if (requestCode >= 0) {
						requestCodes.put(top(), requestCode);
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
				out.println("[host] dialog shown:");
				dump(ShadowDialog.getShownDialogs().get(dialogsShown).getWindow().getDecorView(), "  ");
			}
			quietLooks = busy ? 0 : quietLooks + 1;
			Thread.sleep(10);
		}
	}

	// the app's background work (the pay SDK's HTTP posts, Alipay) runs on plain new Threads
	private static boolean appThreadsRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().matches("Thread-\\d+")) {
				return true;
			}
		}
		return false;
	}

	private void printLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (!FRAMEWORK_TAGS.contains(item.tag)) {
				out.println("[log] " + item.tag + ": " + item.msg);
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

	public void screen() {
		out.println("== screen: " + top().getClass().getSimpleName());
		List<View> windows = windows();
		for (View window : windows) {
			if (window != windows.get(0)) {
				out.println("-- dialog");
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
			out.println(indent + (view.isClickable() ? "[" + text + "]" : text));
		} else if (view instanceof WebView) {
			out.println(indent + "<web page " + shadowOf((WebView) view).getLastLoadedUrl() + ">");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			out.println(indent + "<" + (res > 0 ? view.getResources().getResourceEntryName(res) : "image") + ">");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + " ");
			}
		}
	}

	/** Taps the view showing that text or having that id name, topmost window first. */
	public void click(String label) {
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
		throw new IllegalArgumentException("nothing shows " + label);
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
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException noName) {
			return null;
		}
	}

	/** Presses back: the topmost dialog takes it, else the activity on top. */
	public void back() {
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
