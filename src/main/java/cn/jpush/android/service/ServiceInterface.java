/*
 * Static entry points that turn API calls into work for the push service. Most methods either
 * build an Intent for PushService and start it, or act in this process through PushCore and
 * PushManager. In-process handling is chosen when a service instance is present or the service is
 * disabled in GlobalConfig. Many generic commands use the strings[5] action with an int command
 * code under the strings[3] key. Start, stop, restart and the guards on several methods all read
 * the push status that PushCore stores, through getServiceStatus. Tag/alias requests also register
 * a callback with ServiceInterface$TagAliasOperator before the service is started.
 */
package cn.jpush.android.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.PushCore;
import cn.jpush.android.GlobalConfig;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.PushManager;
import cn.jpush.android.api.ResultCodes;
import cn.jpush.android.api.TagAliasRequest;
import cn.jpush.android.data.DownloadData;
import cn.jpush.android.helpers.DeviceHelper;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.SettingsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInterface {
    private static final String[] strings;
    private static boolean initialized;

    // Decodes the obfuscated string table.
    static {
        String[] strs = new String[44];
        String str = "";
        int i = -1;
        int i2 = 0;
        outer:
        while (true) {
            char[] toCharArray = str.toCharArray();
            int length = toCharArray.length;
            int i3 = 0;
            boolean flag = length <= 1;
            while (true) {
                if (flag) {
                    int i4 = i3;
                    while (true) {
                        char c = toCharArray[i3];
                        int key;
                        switch (i4 % 5) {
                            case 0:
                                key = 30;
                                break;
                            case 1:
                                key = 99;
                                break;
                            case 2:
                                key = 73;
                                break;
                            case 3:
                                key = 78;
                                break;
                            default:
                                key = 103;
                                break;
                        }
                        toCharArray[i3] = (char) (key ^ c);
                        i4++;
                        if (length != 0) {
                            break;
                        }
                        i3 = length;
                    }
                    i3 = i4;
                    flag = false;
                    continue;
                }
                if (length <= i3) {
                    String strArr = new String(toCharArray).intern();
                    switch (i) {
                        case 0:
                            strs[i2] = strArr;
                            str = "";
                            i = 1;
                            i2 = 2;
                            continue outer;
                        case 1:
                            strs[i2] = strArr;
                            str = "";
                            i = 2;
                            i2 = 3;
                            continue outer;
                        case 2:
                            strs[i2] = strArr;
                            str = "";
                            i = 3;
                            i2 = 4;
                            continue outer;
                        case 3:
                            strs[i2] = strArr;
                            str = "";
                            i = 4;
                            i2 = 5;
                            continue outer;
                        case 4:
                            strs[i2] = strArr;
                            str = "";
                            i = 5;
                            i2 = 6;
                            continue outer;
                        case 5:
                            strs[i2] = strArr;
                            str = "";
                            i = 6;
                            i2 = 7;
                            continue outer;
                        case 6:
                            strs[i2] = strArr;
                            str = "";
                            i = 7;
                            i2 = 8;
                            continue outer;
                        case 7:
                            strs[i2] = strArr;
                            str = "";
                            i = 8;
                            i2 = 9;
                            continue outer;
                        case 8:
                            strs[i2] = strArr;
                            str = "";
                            i = 9;
                            i2 = 10;
                            continue outer;
                        case 9:
                            strs[i2] = strArr;
                            str = "";
                            i = 10;
                            i2 = 11;
                            continue outer;
                        case 10:
                            strs[i2] = strArr;
                            str = "";
                            i = 11;
                            i2 = 12;
                            continue outer;
                        case 11:
                            strs[i2] = strArr;
                            str = "";
                            i = 12;
                            i2 = 13;
                            continue outer;
                        case 12:
                            strs[i2] = strArr;
                            str = "";
                            i = 13;
                            i2 = 14;
                            continue outer;
                        case 13:
                            strs[i2] = strArr;
                            str = "";
                            i = 14;
                            i2 = 15;
                            continue outer;
                        case 14:
                            strs[i2] = strArr;
                            str = "";
                            i = 15;
                            i2 = 16;
                            continue outer;
                        case 15:
                            strs[i2] = strArr;
                            str = "";
                            i = 16;
                            i2 = 17;
                            continue outer;
                        case 16:
                            strs[i2] = strArr;
                            str = "";
                            i = 17;
                            i2 = 18;
                            continue outer;
                        case 17:
                            strs[i2] = strArr;
                            str = "";
                            i = 18;
                            i2 = 19;
                            continue outer;
                        case 18:
                            strs[i2] = strArr;
                            str = "";
                            i = 19;
                            i2 = 20;
                            continue outer;
                        case 19:
                            strs[i2] = strArr;
                            str = "";
                            i = 20;
                            i2 = 21;
                            continue outer;
                        case 20:
                            strs[i2] = strArr;
                            str = "";
                            i = 21;
                            i2 = 22;
                            continue outer;
                        case 21:
                            strs[i2] = strArr;
                            str = "";
                            i = 22;
                            i2 = 23;
                            continue outer;
                        case 22:
                            strs[i2] = strArr;
                            str = "";
                            i = 23;
                            i2 = 24;
                            continue outer;
                        case 23:
                            strs[i2] = strArr;
                            str = "";
                            i = 24;
                            i2 = 25;
                            continue outer;
                        case 24:
                            strs[i2] = strArr;
                            str = "";
                            i = 25;
                            i2 = 26;
                            continue outer;
                        case 25:
                            strs[i2] = strArr;
                            str = "";
                            i = 26;
                            i2 = 27;
                            continue outer;
                        case 26:
                            strs[i2] = strArr;
                            str = "";
                            i = 27;
                            i2 = 28;
                            continue outer;
                        case 27:
                            strs[i2] = strArr;
                            str = "";
                            i = 28;
                            i2 = 29;
                            continue outer;
                        case 28:
                            strs[i2] = strArr;
                            str = "";
                            i = 29;
                            i2 = 30;
                            continue outer;
                        case 29:
                            strs[i2] = strArr;
                            str = "";
                            i = 30;
                            i2 = 31;
                            continue outer;
                        case 30:
                            strs[i2] = strArr;
                            str = "";
                            i = 31;
                            i2 = 32;
                            continue outer;
                        case 31:
                            strs[i2] = strArr;
                            str = "";
                            i = 32;
                            i2 = 33;
                            continue outer;
                        case 32:
                            strs[i2] = strArr;
                            str = "";
                            i = 33;
                            i2 = 34;
                            continue outer;
                        case 33:
                            strs[i2] = strArr;
                            str = "";
                            i = 34;
                            i2 = 35;
                            continue outer;
                        case 34:
                            strs[i2] = strArr;
                            str = "";
                            i = 35;
                            i2 = 36;
                            continue outer;
                        case 35:
                            strs[i2] = strArr;
                            str = "";
                            i = 36;
                            i2 = 37;
                            continue outer;
                        case 36:
                            strs[i2] = strArr;
                            str = "";
                            i = 37;
                            i2 = 38;
                            continue outer;
                        case 37:
                            strs[i2] = strArr;
                            str = "";
                            i = 38;
                            i2 = 39;
                            continue outer;
                        case 38:
                            strs[i2] = strArr;
                            str = "";
                            i = 39;
                            i2 = 40;
                            continue outer;
                        case 39:
                            strs[i2] = strArr;
                            str = "";
                            i = 40;
                            i2 = 41;
                            continue outer;
                        case 40:
                            strs[i2] = strArr;
                            str = "";
                            i = 41;
                            i2 = 42;
                            continue outer;
                        case 41:
                            strs[i2] = strArr;
                            str = "";
                            i = 42;
                            i2 = 43;
                            continue outer;
                        case 42:
                            strs[i2] = strArr;
                            strings = strs;
                            initialized = false;
                            break outer;
                        default:
                            strs[i2] = strArr;
                            str = "";
                            i = 0;
                            i2 = 1;
                            continue outer;
                    }
                }
                flag = true;
            }
        }
    }

    /**
     * Returns one fixed entry of the string table, so every caller sees the same interned action
     * string.
     */
    public static String getServiceAction() {
        return strings[25];
    }

    /**
     * Starts PushService only when getServiceStatus reports 0 or less. The package name goes into
     * the intent under strings[7]. Start failures, including SecurityException, are printed rather
     * than thrown.
     */
    public static void startPushService(Context context) {
        if (!isServiceRunning(context)) {
            try {
                Intent serviceIntent = new Intent(context, PushService.class);
                serviceIntent.setAction(strings[6]);
                serviceIntent.putExtra(strings[7], context.getPackageName());
                context.startService(serviceIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the stored status is exactly 1. Otherwise it disables both receivers,
     * stores status 1 and sends the strings[15] action to PushService. Any other status, for
     * example 0 or 2, goes down this path.
     */
    public static void restartPushService(Context context, int flag) {
        boolean isServiceRunning = 1 == getServiceStatus(context);
        String[] strArr;
        if (isServiceRunning) {
            strArr = strings;
            Logger.debug(strArr[12], strArr[16]);
            return;
        }
        // The receiver state and the stored status change before the intent is sent, so later
        // status checks see 1 even before the service handles the intent.
        setReceiversEnabled(context, false);
        PushCore.setPushStatus(context, 1);
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(strings[15]);
        intent.putExtra(strings[7], context.getPackageName());
        context.startService(intent);
    }

    /**
     * The DownloadData is attached as an extra under strings[0], so it must be a type
     * Intent.putExtra accepts. No status check is made before starting DownloadService.
     */
    public static void startDownload(Context context, DownloadData data) {
        Logger.verbose();
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(strings[0], data);
        context.startService(intent);
    }

    /**
     * A null context only logs. With a service instance present or the service disabled, the
     * builder's string form is saved directly under the id. Otherwise command code 1 goes to the
     * service with the id and builder as strings.
     */
    public static void showNotification(Context context, Integer id, BasicPushNotificationBuilder builder) {
        if (context == null) {
            String[] strArr = strings;
            Logger.error(strArr[12], strArr[11]);
        } else if (isServiceInitialized() || !GlobalConfig.serviceEnabled) {
            // The id is concatenated to a string, so a null Integer is stored as "null". builder
            // is dereferenced here and in the else branch, so it must not be null.
            PushCore.saveNotificationBuilder(context, "" + id, builder.toString());
        } else {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[5]);
            Bundle bundle = new Bundle();
            bundle.putInt(strings[3], 1);
            bundle.putString(strings[14], "" + id);
            bundle.putString(strings[13], builder.toString());
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Does nothing for a null context or when the stored status is above 0. Otherwise it sends the
     * message directly through PushCore, or as command code 4 to the service, under the same
     * condition that other methods use to choose.
     */
    public static void sendCustomMessage(Context context, String message) {
        if (context != null && !isServiceRunning(context)) {
            if (isServiceInitialized() || !GlobalConfig.serviceEnabled) {
                PushCore.sendMessage(context, message);
                return;
            }
            Intent intent = new Intent(context, PushService.class);
            Bundle bundle = new Bundle();
            bundle.putInt(strings[3], 4);
            bundle.putString(strings[18], message);
            intent.setAction(strings[5]);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Sends alias and tags with the strings[22] action and no sequence or callback, so nothing is
     * reported back. Any exception from building or starting the intent is dropped.
     */
    public static void setTagAliasService(Context context, String alias, String tags) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[22]);
            Bundle bundle = new Bundle();
            bundle.putString(strings[21], alias);
            bundle.putString(strings[20], tags);
            intent.putExtras(bundle);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when the stored status is 0 or less and GlobalConfig accepts the application
     * context. It assigns a new sequence, stores the callback, makes sure the receiver is
     * registered, and asks PushService to apply the tags and alias under that sequence.
     */
    public static void setTagAlias(Context context, String tags, String alias, TagAliasRequest request) {
        if (!isServiceRunning(context)) {
            StringBuilder stringBuilder;
            // Switched to the application context, so the receiver registration below is tied to
            // the application rather than to a short-lived component.
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }
            if (GlobalConfig.isConfigValid(context)) {
                long sequence = PushCore.nextSequence();
                // A callback is stored only when request and its callback are both non-null.
                // Without one the service is still asked to act, but the reply has nothing to
                // match.
                if (!(request == null || request.callback == null)) {
                    ServiceInterface$TagAliasOperator.getInstance().addCallback(Long.valueOf(sequence), request);
                }
                stringBuilder = new StringBuilder(strings[32]);
                stringBuilder.append(sequence);
                Logger.info();
                // Registered before startService, so the callback and receiver are in place before
                // the service is asked to act.
                ServiceInterface$TagAliasOperator.getInstance().register(context);
                TagAliasRequest request2;
                try {
                    Intent intent = new Intent(context, PushService.class);
                    intent.setAction(strings[31]);
                    intent.putExtra(strings[35], tags);
                    intent.putExtra(strings[36], alias);
                    // The sequence travels with the request so the reply broadcast can be matched
                    // back to the callback stored above.
                    intent.putExtra(strings[34], sequence);
                    context.startService(intent);
                    return;
                } catch (SecurityException e) {
                    stringBuilder = new StringBuilder(strings[33]);
                    stringBuilder.append(e.getMessage());
                    Logger.warn();
                    if (request != null && request.callback != null) {
                        request2 = request;
                        request2.callback.gotResult(ResultCodes.SERVICE_START_FAILED, request.alias, request.tags);
                        // Removed after gotResult returns, so an exception thrown by the callback
                        // would leave the entry in the map.
                        ServiceInterface$TagAliasOperator.getInstance().removeCallback(sequence);
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    stringBuilder = new StringBuilder(strings[33]);
                    stringBuilder.append(e2.getMessage());
                    Logger.warn();
                    if (request != null && request.callback != null) {
                        request2 = request;
                        request2.callback.gotResult(ResultCodes.SERVICE_START_FAILED, request.alias, request.tags);
                        ServiceInterface$TagAliasOperator.getInstance().removeCallback(sequence);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * A null context is ignored. Otherwise PushCore applies the flag in process, or command code 5
     * carries the boolean to the service. Unlike several siblings, there is no status check.
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        if (context != null) {
            if (isServiceInitialized() || !GlobalConfig.serviceEnabled) {
                PushCore.setEnabled(context, enabled);
                return;
            }
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[5]);
            Bundle bundle = new Bundle();
            bundle.putInt(strings[3], 5);
            bundle.putBoolean(strings[4], enabled);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Builds a four-field JSON object and passes it to sendCustomMessage. It returns true once the
     * object is handed over, even if sendCustomMessage then skips it, and false only if building
     * the JSON fails.
     */
    public static boolean reportPushStatus(Context context, int type, int total, int received, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(strings[38], type);
            jsonObject.put(strings[41], total);
            jsonObject.put(strings[39], received);
            jsonObject.put(strings[40], errorCode);
            sendCustomMessage(context, jsonObject.toString());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Only when the stored status is 0 or less, sends the strings[10] action with strings[8]
     * stored as both key and value. This is the same marker that cancelNotification sends along
     * with an id.
     */
    public static void cancelNotifications(Context context) {
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[10]);
            Bundle bundle = new Bundle();
            bundle.putString(strings[8], strings[8]);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Does nothing when the stored status is exactly 0. Otherwise it enables both receivers,
     * stores status 0 and sends the strings[23] action to PushService. It mirrors
     * restartPushService with the two states swapped.
     */
    public static void stopPushService(Context context, int flag) {
        boolean isStopped;
        isStopped = getServiceStatus(context) == 0;
        String[] strArr;
        if (isStopped) {
            strArr = strings;
            Logger.debug(strArr[12], strArr[24]);
            return;
        }
        // As in restartPushService, the receivers and status are updated before the intent is
        // sent.
        setReceiversEnabled(context, true);
        PushCore.setPushStatus(context, 0);
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(strings[23]);
        intent.putExtra(strings[7], context.getPackageName());
        context.startService(intent);
    }

    /**
     * Package-private helper that always goes through the service, with command code 11 and the
     * action string under strings[37]. It has no in-process path and no status check.
     */
    static void sendCommand(Context context, String action) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(strings[5]);
        Bundle bundle = new Bundle();
        bundle.putInt(strings[3], 11);
        bundle.putString(strings[37], action);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Flips PushReceiver and AlarmReceiver together through PackageManager, then notifies
     * SettingsUtil of the new state. The components are built from the application context, so the
     * calling component does not matter.
     */
    public static void setReceiversEnabled(Context context, boolean enabled) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName pushReceiver = new ComponentName(context.getApplicationContext(), PushReceiver.class);
        ComponentName alarmReceiver = new ComponentName(context.getApplicationContext(), AlarmReceiver.class);
        Logger.verbose();
        if (enabled) {
            // Values 1,1 are COMPONENT_ENABLED_STATE_ENABLED and DONT_KILL_APP, so the app process
            // is not killed by the change.
            packageManager.setComponentEnabledSetting(pushReceiver, 1, 1);
            packageManager.setComponentEnabledSetting(alarmReceiver, 1, 1);
            SettingsUtil.onReceiversEnabled(context.getApplicationContext());
            return;
        }
        // 2 is COMPONENT_ENABLED_STATE_DISABLED, again with DONT_KILL_APP.
        packageManager.setComponentEnabledSetting(pushReceiver, 2, 1);
        packageManager.setComponentEnabledSetting(alarmReceiver, 2, 1);
        SettingsUtil.onReceiversDisabled(context.getApplicationContext());
    }

    /**
     * True once GlobalConfig holds a service instance in this process. Callers use it to choose
     * direct calls over Intents.
     */
    public static boolean isServiceInitialized() {
        return GlobalConfig.serviceInstance != null;
    }

    /**
     * A null context only logs. PushManager.init runs in process when a service instance is
     * present or the service is disabled. Otherwise command code 10 is sent with no other data.
     */
    public static void initPushService(Context context) {
        if (context == null) {
            String[] strArr = strings;
            Logger.warn(strArr[12], strArr[19]);
        } else if (isServiceInitialized() || !GlobalConfig.serviceEnabled) {
            PushManager.init(context.getApplicationContext());
        } else {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[5]);
            Bundle bundle = new Bundle();
            bundle.putInt(strings[3], 10);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Like cancelNotifications, with the notification id added under strings[9], and again only
     * when the stored status is 0 or less.
     */
    public static void cancelNotification(Context context, int id) {
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[10]);
            Bundle bundle = new Bundle();
            bundle.putString(strings[8], strings[8]);
            bundle.putInt(strings[9], id);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * In process, it compares the requested count with DeviceHelper's current count and removes
     * the difference before saving. For example, current 5 and requested 3 remove 2. A requested
     * count equal to or above the current count removes nothing. Otherwise command code 2 carries
     * the count to the service.
     */
    public static void updateNotificationCount(Context context, int count) {
        if (context == null) {
            String[] strArr = strings;
            Logger.warn(strArr[12], strArr[27]);
        } else {
            StringBuilder stringBuilder = new StringBuilder(strings[26]);
            stringBuilder.append(count);
            Logger.verbose();
            if (isServiceInitialized() || !GlobalConfig.serviceEnabled) {
                int bid = DeviceHelper.getNotificationCount();
                StringBuilder stringBuilder2 = new StringBuilder(strings[29]);
                stringBuilder2.append(bid);
                Logger.verbose();
                // Only lowering the count removes notifications. The saved value is updated either
                // way.
                if (count < bid) {
                    int i = bid - count;
                    stringBuilder2 = new StringBuilder(strings[30]);
                    stringBuilder2.append(i);
                    Logger.verbose();
                    PushManager.removeNotifications(context, i);
                }
                PushCore.saveNotificationCount(context, count);
                return;
            }
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[5]);
            Bundle bundle = new Bundle();
            bundle.putInt(strings[3], 2);
            bundle.putInt(strings[28], count);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * True for any stored status above 0, so both 1 and larger values count as running.
     */
    public static boolean hasRunningService(Context context) {
        return getServiceStatus(context) > 0;
    }

    /**
     * Same result as hasRunningService, with a debug log when it is true. Most start methods here
     * proceed only when this returns false.
     */
    public static boolean isServiceRunning(Context context) {
        boolean isServiceRunning = hasRunningService(context);
        if (isServiceRunning) {
            String[] strArr = strings;
            Logger.debug(strArr[12], strArr[17]);
        }
        return isServiceRunning;
    }

    /**
     * Sends the strings[1] action with the StartMode name POLICY under strings[2], only when the
     * stored status is 0 or less.
     */
    public static void startServiceByPolicy(Context context) {
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[1]);
            Bundle bundle = new Bundle();
            bundle.putString(strings[2], StartMode.POLICY.name());
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Identical to startServiceByPolicy except that it sends StartMode CHANNEL.
     */
    public static void startServiceByChannel(Context context) {
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(strings[1]);
            Bundle bundle = new Bundle();
            bundle.putString(strings[2], StartMode.CHANNEL.name());
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * Every status check in this class reads the value that PushCore stores here.
     * restartPushService writes 1 and stopPushService writes 0. The process id is only used for
     * logging.
     */
    private static int getServiceStatus(Context context) {
        int status = PushCore.getPushStatus(context);
        StringBuilder stringBuilder = new StringBuilder(strings[43]);
        stringBuilder.append(android.os.Process.myPid());
        stringBuilder.append(strings[42]);
        stringBuilder.append(status);
        Logger.debug();
        return status;
    }
}
