/*
 * Shows a pushed message carried in the launching intent, either in a full-screen web view or by
 * handing it to n.a and closing at once. onCreate reads the serialized entity from the intent.
 * When the entity's o field is 0, it posts message 1 to the handler built by f, delays it 500 ms
 * and stays open; otherwise it calls n.a and finishes. access$3800 finds its layout and
 * FullScreenView by resource name and loads either a local file or the entity's url. Pause,
 * resume, back and destroy events are forwarded to that view, and z holds strings built once in
 * the static initializer.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.n;
import cn.jpush.android.data.m;
import cn.jpush.android.helpers.h;
import cn.jpush.android.helpers.k;
import cn.jpush.android.util.ac;

import java.io.File;

public class PushActivity extends Activity {

	/**
	 * Copied from the entity's F field in access$3800; b() checks the task stack only when it
	 * equals 1, and otherwise just finishes.
	 */
	int a = 0;

	/**
	 * Read from the intent extra z[4]; when true, access$3800 ignores the local file, loads the
	 * url and skips the 1000 report to k.a.
	 */
	boolean b = false;

	/**
	 * Set in access$3800 only when the entity's p_2 is true, so every lifecycle and back handler
	 * checks it for null.
	 */
	FullScreenView d = null;

	/**
	 * Taken from entity.c in onCreate and passed to k.a with the codes 1000 and 1006.
	 */
	String c;

	/**
	 * Built by f with this activity; receives message 1 from onCreate, and messages with what 2
	 * are cleared in onDestroy.
	 */
	private Handler e = new f(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			try {
				// Any exception while reading the extras, including a failed cast of the
				// serializable extra, is handled by the catch below, which logs and finishes.
				b = getIntent().getBooleanExtra(z[4], false);

				cn.jpush.android.data.c entity = (cn.jpush.android.data.c) getIntent()
						.getSerializableExtra(z[2]);

				if (entity != null) {
					c = entity.c;

					if (entity == null) {
						ac.d(z[6], z[7]);
						finish();
						return;
					}

					// When o is 0, rendering is deferred: the entity travels as msg.obj to the
					// handler after 500 ms and the activity stays open. Any other value hands the
					// entity to n.a with 0 and falls through to finish().
					if (entity.o == 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = entity;
						e.sendMessageDelayed(msg, 500L);
						return;
					}
					new StringBuilder(z[1]).append(entity.o);
					ac.d();
					n.a(this, entity, 0);
				} else {
					// A missing entity still reaches finish() below.
					ac.d(z[6], z[0]);
				}
				finish();
				return;
			} catch (Exception e) {
				ac.e(z[6], z[5]);
				e.printStackTrace();
				finish();
				return;
			}
		}
		// Reached only when the launching intent is null.
		ac.d(z[6], z[3]);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (d != null) {
			d.destory();
		}
		// Without this, messages with what 2 would still be delivered after the activity is
		// destroyed.
		if (e.hasMessages(2)) {
			e.removeMessages(2);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (d != null) {
			d.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (d != null) {
			d.resume();
		}
	}

	/**
	 * Leaves the activity after back is pressed. When a is 1, it reads the current task: if its
	 * top and base activities are the same component, c() relaunches the app before finishing, and
	 * any exception there also falls back to c(). Example: a is 1 and the task holds only
	 * PushActivity, so top equals base and the launcher activity is started.
	 */
	public final void b() {
		if (1 == a) {
			try {
				ActivityManager activityManager = (ActivityManager) getSystemService(z[13]);
				@SuppressWarnings("deprecation")
				ComponentName rootActivity = activityManager.getRunningTasks(1).get(0).baseActivity;
				@SuppressWarnings("deprecation")
				ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;

				new StringBuilder(z[10]).append(rootActivity.toString());
				ac.b();
				new StringBuilder(z[11]).append(topActivity.toString());
				ac.b();

				if (rootActivity != null
						&& topActivity != null
						&& topActivity.toString().equals(
								rootActivity.toString())) {
					c();
				}

			} catch (Exception e) {
				ac.d(z[6], z[12]);
				c();
			}
			// Runs whether or not c() was called.
			finish();

		} else {
			finish();
		}

	}

	/**
	 * Starts the app's launch activity with NEW_TASK and CLEAR_TASK, so it becomes the root of a
	 * cleared task. When the package has no launch intent, it logs and starts nothing.
	 */
	private void c() {
		PackageManager pManager = this.getPackageManager();
		String pkName = getApplicationContext().getPackageName();
		if (!pkName.isEmpty()) {
			Intent i = pManager.getLaunchIntentForPackage(pkName);
			if (i == null) {
				ac.d(z[6], z[9]);
				return;
			}
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		} else {
			ac.d(z[6], z[8]);
		}
	}

	@Override
	public void onBackPressed() {
		// Web history is used up first; only when the view cannot go back is code 1006 reported
		// and the activity left through b().
		if (d != null && d.webviewCanGoBack()) {
			d.webviewGoBack();
		} else {
			k.a(c, 1006, this);
			b();
		}

	}

	/**
	 * Shows the view's title bar, and does nothing before access$3800 has created the view.
	 */
	public final void a() {
		if (d != null) {
			d.showTitleBar();
		}
	}

	// Sets up the layout and the full screen view for the given entity.
	static void access$3800(PushActivity activity, cn.jpush.android.data.c entity) {
		ac.c();
		if (entity == null) {
			ac.d(z[6], z[7]);
			activity.finish();
			return;
		}
		m typedEntity = (m) entity;
		// Only entities whose H is 0 are shown; for any other value the method returns without
		// finishing the activity. The cast above throws ClassCastException if the entity is not an
		// m.
		if (typedEntity.H == 0) {
			activity.a = typedEntity.F;
			Resources resources = activity.getResources();
			// The layout is looked up by name at runtime; getIdentifier returns 0 when no such
			// resource exists, which leads to the log and finish below.
			int layoutId = resources.getIdentifier(z[15], z[17], activity.getPackageName());
			if (layoutId != 0) {
				activity.setContentView(layoutId);
				String url = typedEntity.a;
				// When h.a rejects the url, the entity goes to n.a and the activity finishes
				// instead of showing a page.
				if (h.a(url)) {
					String localPath = typedEntity.L;
					// With p_2 false no view is created, yet the activity stays open and still
					// reports 1000.
					if (typedEntity.p_2) {
						int viewId = activity.getResources().getIdentifier(z[16], z[14], activity.getPackageName());
						if (viewId == 0) {
							ac.e(z[6], z[20]);
							activity.finish();
							return;
						}
						(activity.d = (FullScreenView) activity.findViewById(viewId)).initModule(activity, entity);
						// The local file is used only if its path, with z[18] removed, exists on
						// disk and b is false; otherwise the url is loaded.
						if (!TextUtils.isEmpty(localPath) && new File(localPath.replace(z[18], "")).exists()
								&& !activity.b) {
							activity.d.loadUrl(localPath);
						} else {
							activity.d.loadUrl(url);
						}
					}
					// Code 1000 is reported once the page is set up, unless b is set.
					if (!activity.b) {
						k.a(activity.c, 1000, activity);
					}
					return;
				}
				n.a(activity, entity, 0);
			} else {
				ac.e(z[6], z[19]);
			}
			activity.finish();
			return;
		}
	}

	/**
	 * Filled once by the static initializer below; slots 0 to 20 serve as log tags, messages,
	 * extra keys, a system service name and resource names.
	 */
	static final String[] z;

	// Decodes the string table used by this class.
	static {
		String[] strings = new String[21];
		String encoded = "";
		int step = -1;
		int index = 0;
		outer:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			boolean decodeNext = length <= 1;
			while (true) {
				if (decodeNext) {
					int keyIndex = position;
					while (true) {
						char ch = chars[position];
						int mod = keyIndex % 5;
						// Each character is XORed with a key chosen by its position modulo 5, so
						// positions 0, 5 and 10 share one key.
						chars[position] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 80 : 82 : 32 : 53 : 73));
						keyIndex++;
						if (length != 0) {
							break;
						}
						position = length;
					}
					position = keyIndex;
					decodeNext = false;
					continue;
				}
				if (length <= position) {
					String value = new String(chars).intern();
					// The step counter works as a state machine that starts at -1. The default
					// case stores slot 0, then each case stores the next slot in order, until case
					// 19 stores slot 20 and publishes the array to z.
					switch (step) {
						case 0:
							strings[index] = value;
							encoded = "";
							step = 1;
							index = 2;
							continue outer;
						case 1:
							strings[index] = value;
							encoded = "";
							step = 2;
							index = 3;
							continue outer;
						case 2:
							strings[index] = value;
							encoded = "";
							step = 3;
							index = 4;
							continue outer;
						case 3:
							strings[index] = value;
							encoded = "";
							step = 4;
							index = 5;
							continue outer;
						case 4:
							strings[index] = value;
							encoded = "";
							step = 5;
							index = 6;
							continue outer;
						case 5:
							strings[index] = value;
							encoded = "";
							step = 6;
							index = 7;
							continue outer;
						case 6:
							strings[index] = value;
							encoded = "";
							step = 7;
							index = 8;
							continue outer;
						case 7:
							strings[index] = value;
							encoded = "";
							step = 8;
							index = 9;
							continue outer;
						case 8:
							strings[index] = value;
							encoded = "";
							step = 9;
							index = 10;
							continue outer;
						case 9:
							strings[index] = value;
							encoded = "";
							step = 10;
							index = 11;
							continue outer;
						case 10:
							strings[index] = value;
							encoded = "";
							step = 11;
							index = 12;
							continue outer;
						case 11:
							strings[index] = value;
							encoded = "";
							step = 12;
							index = 13;
							continue outer;
						case 12:
							strings[index] = value;
							encoded = "";
							step = 13;
							index = 14;
							continue outer;
						case 13:
							strings[index] = value;
							encoded = "";
							step = 14;
							index = 15;
							continue outer;
						case 14:
							strings[index] = value;
							encoded = "";
							step = 15;
							index = 16;
							continue outer;
						case 15:
							strings[index] = value;
							encoded = "";
							step = 16;
							index = 17;
							continue outer;
						case 16:
							strings[index] = value;
							encoded = "";
							step = 17;
							index = 18;
							continue outer;
						case 17:
							strings[index] = value;
							encoded = "";
							step = 18;
							index = 19;
							continue outer;
						case 18:
							strings[index] = value;
							index = 20;
							encoded = "";
							step = 19;
							continue outer;
						case 19:
							strings[index] = value;
							z = strings;
							break outer;
						default:
							strings[index] = value;
							encoded = "";
							step = 0;
							index = 1;
							continue outer;
					}
				}
				decodeNext = true;
			}
		}
	}

}
