/*
 * Exposes actions that act on a weakly held Activity: finishing it, starting other activities or
 * intents, showing notifications, toasts and in-app content, and passing a result code and the
 * push entity onward. The activity and entity are fixed at construction, and most methods re-read
 * the weak reference and return quietly once it is cleared. handleCallback and reportAndOpen
 * combine the smaller steps in a set order, starting with dispatchCode turning a code string into
 * a number. Log text and intent-extra keys come from a table built once in the static initializer.
 */
package cn.jpush.android.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.n;
import cn.jpush.android.data.c;
import cn.jpush.android.data.i;
import cn.jpush.android.data.s;
import cn.jpush.android.helpers.h;
import cn.jpush.android.helpers.k;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;
import cn.jpush.android.util.ac;
import cn.jpush.android.util.ao;
import cn.jpush.android.util.b;

import java.lang.ref.WeakReference;

public final class PushActionHandler {

	/**
	 * Holds 20 entries, indexed 0 to 19, filled by the static initializer before any instance
	 * exists.
	 */
	private static final String[] strings;

	/**
	 * Held weakly so this handler does not keep a finished activity alive; each use calls get()
	 * again because the referent may be cleared at any time.
	 */
	private final WeakReference<Activity> activityRef;
	private final c entity;

	public PushActionHandler(Context activity, c entity) {
		// The cast throws ClassCastException for a Context that is not an Activity, so callers
		// must pass an Activity.
		activityRef = new WeakReference<Activity>((Activity) activity);
		this.entity = entity;
	}


	private void dispatchCode(String code) {
		// A code of "3" gives 3, while null or "abc" fails parsing and falls back to 1100.
		int callbackCode = 0;
		try {
			callbackCode = Integer.parseInt(code);
		} catch (Exception e) {
			new StringBuilder(strings[19]).append(code);
			ac.e();
			callbackCode = 1100;
		}
		// The activity passed here may be null if it was already collected; this method does not
		// check.
		k.a(entity.c, callbackCode, activityRef.get());
	}

	public void close() {

		if (activityRef.get() != null) {
			ac.b();
			activityRef.get().finish();
		}
	}

	public void openWebPage(String url) {
		Context activity = activityRef.get();
		if (activity == null) {
			return;
		}
		b.b(activity, strings[3], url);
	}

	public void startActivityByName(String componentName_, String packageName) {
		new StringBuilder(strings[16]).append(componentName_);
		ac.b();
		if (ao.a(componentName_)) {
			ac.e(strings[0], strings[18]);
		}
		Context activity = activityRef.get();
		if (activity == null) {
			return;
		}
		Class<?> class_;
		try {
			// The name must be fully qualified and loadable by this app; any failure is logged and
			// nothing is started.
			class_ = Class.forName(componentName_);
		} catch (Exception e) {
			ac.e(strings[0], strings[17]);
			return;
		}
		if (class_ != null) {
			Intent intent = new Intent(activity, class_);
			intent.putExtra(strings[15], packageName);
			// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already set.
			intent.setFlags(268435456);
			activity.startActivity(intent);
		}
	}

	public void showNotification(String title, String content, String pt) {
		// Stays 0 when pt does not parse, and that value is still passed to n.a below.
		int priority = 0;
		try {
			priority = Integer.parseInt(pt);
		} catch (Exception e) {
			new StringBuilder(strings[12]).append(pt);
			ac.b();
		}
		if (activityRef.get() == null) {
			return;
		}
		new StringBuilder(strings[11]).append(title).append(strings[13]).append(content);
		ac.b();
		b.a(activityRef.get(), title, content, n.a(priority));
	}

	public void dismissPush() {
		// Only a PushActivity host has a(); any other activity is ignored.
		if (activityRef.get() != null && activityRef.get() instanceof PushActivity) {
			((PushActivity) activityRef.get()).a();
		}
	}

	public void launchAndFinish(final String packageName) {
		Context activity = activityRef.get();
		if (activity == null) {
			return;
		}
		try {
			// finish runs only if b.h returns normally; an exception skips it and is logged.
			b.h(activity, packageName);
			((Activity) activity).finish();
		} catch (Exception e) {
			ac.e(strings[0], strings[4]);
			return;
		}
	}

	public void startActionIntent(String string, String string2) {
		Context activity = activityRef.get();
		if (activity == null) {
			return;
		}
		try {
			Intent intent = new Intent(string);
			// Adding the host package as a category means only activities whose filters declare
			// that category match; ActivityNotFoundException and other failures are caught and
			// logged with the action.
			intent.addCategory(activity.getPackageName());
			intent.putExtra(strings[1], string2);
			intent.setFlags(268435456);
			activity.startActivity(intent);
		} catch (Exception e) {
			ac.e(strings[0], strings[2] + string);
		}
	}

	public  void handleCallback(String codeStr, String reportStr, String finishStr) {
		if(null!=activityRef.get()){
		
		new StringBuilder(strings[9]).append(codeStr).append(strings[10]).append(reportStr).append(strings[8]).append(finishStr);
		ac.b();
		dispatchCode(codeStr);
		boolean report = false;
		boolean finish = false;
		try {
			// parseBoolean yields true only for "true" in any case; null or other text gives
			// false.
			report = Boolean.parseBoolean(reportStr);
			finish = Boolean.parseBoolean(finishStr);
		} catch (Exception e) {
		}

		// Reporting runs before finishing, while the activity is still available.
		if (report) {
			n.a(activityRef.get(), entity, 0);
		}

		if (finish) {
			activityRef.get().finish();
		}
		}
		
	}

	public void updateAndOpen(String newUri) {
		
		if (activityRef.get() == null) {
			return;
		}
		new StringBuilder(strings[6]).append(newUri);
		ac.b();
		final Context activity = activityRef.get();
		c notfEntity = entity;
		if (notfEntity.a()) {
			i nEntity = (i) notfEntity;
			// newUri only fills an empty K; an existing value is kept.
			if (TextUtils.isEmpty(nEntity.K)) {
				nEntity.K = newUri;
			}

			// A non-empty P ends the method here without calling ServiceInterface.a.
			if (!TextUtils.isEmpty(nEntity.P)) {
				b.e(activity, nEntity.P);
				n.a(activity, nEntity, 0);
				n.a(activity, nEntity, 1);
				return;
			}

			ServiceInterface.a(activity, notfEntity);

		} else if (notfEntity.b()) {
			s cEntity = (s) notfEntity;
			if (TextUtils.isEmpty(cEntity.E)) {
				cEntity.E = newUri;
			}
			if (!TextUtils.isEmpty(cEntity.I)) {
				Intent intent = b.a(activity, notfEntity, false);
				activity.startActivity(intent);
				return;
			}
			ServiceInterface.a(activity, notfEntity);
		}else{
			// Entities for which neither a() nor b() holds are only logged.
			new StringBuilder(strings[7]).append(notfEntity.o);
			ac.d();
		}
	}

	public void reportAndOpen(String codeStr, String newUri) {
		if (activityRef.get() == null) {
			return;
		}
		// The code is dispatched first, then the entity is opened, reported with 0, and the
		// activity finished last.
		dispatchCode(codeStr);
		updateAndOpen(newUri);
		n.a(activityRef.get(), entity, 0);
		activityRef.get().finish();
	}

	public void showToast(String msg) {
		if (activityRef.get() != null) {
			new StringBuilder(strings[5]).append(msg);
			ac.b();
			Toast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showInApp(String msg){
		// This static flag gates the whole call, even before the activity is checked.
		if(!cn.jpush.android.e.a)
			return;
		new StringBuilder(strings[14]).append(msg);
		ac.b();
		if(activityRef.get()==null)
			return;
		h.a(activityRef.get(), msg);
	}
	public void showPopWinContent(String msg){
		if(activityRef.get() == null||!(activityRef.get() instanceof PopWinActivity)){
			return;
		}
		PopWinActivity pw = (PopWinActivity) activityRef.get();
		pw.a(msg);
	}

    static {
        // Decoded once at class load; every later lookup reads the shared decoded array.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // XORs every character with a key chosen by its position modulo 5
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // For example, index 7 gives 7 % 5 = 2 and key 14; remainders 0 and 4 both take the
            // default key 103.
            switch (index % 5) {
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns one shared instance for equal decoded strings.
        return new String(chars).intern();
    }
}
