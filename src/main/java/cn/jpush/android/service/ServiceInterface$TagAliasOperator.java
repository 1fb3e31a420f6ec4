/*
 * Routes the outcome of each tag/alias request back to the callback that started it. Each
 * request's callback is stored by sequence number in a singleton, and the singleton is registered
 * as a broadcast receiver for two actions. When a matching broadcast arrives, the callback is
 * removed and given the result. Once no callbacks are pending, the receiver unregisters itself.
 * The expected call order is addCallback, then register, then the service request; onReceive then
 * finishes the cycle.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.GlobalConfig;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.ResultCodes;
import cn.jpush.android.api.TagAliasRequest;
import cn.jpush.android.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceInterface$TagAliasOperator extends BroadcastReceiver {
    /**
     * Monitor for creating the singleton. The static initializer assigns it only at its very end,
     * and class initialization finishes before getInstance can run, so it is never null there.
     */
    private static Object lock;
    /**
     * Created lazily by getInstance under lock and then kept for the life of the process, so all
     * requests share one callback map and one registration.
     */
    private static ServiceInterface$TagAliasOperator instance;
    private static final String[] strings;
    /**
     * Pending requests keyed by sequence number. A concurrent map is used because addCallback and
     * removeCallback are not synchronized and can be called from other threads while onReceive
     * runs.
     */
    private ConcurrentHashMap<Long, TagAliasRequest> callbacks = new ConcurrentHashMap<>();
    /**
     * Tracks whether this receiver is currently registered with a Context, so register does not
     * add a second registration and unregister only acts after a successful register.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    // Decodes the obfuscated string table.
    static {
        String[] strs = new String[14];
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
                                key = 53;
                                break;
                            case 1:
                                key = 15;
                                break;
                            case 2:
                                key = 100;
                                break;
                            case 3:
                                key = 63;
                                break;
                            default:
                                key = 65;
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
                            strings = strs;
                            lock = new Object();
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
     * Private so getInstance is the only way to get an instance.
     */
    private ServiceInterface$TagAliasOperator() {
    }

    /**
     * Double registration is avoided by creating at most one instance while holding lock. The
     * field is read again after the block, so every caller gets the same object.
     */
    public static ServiceInterface$TagAliasOperator getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ServiceInterface$TagAliasOperator();
            }
        }
        return instance;
    }

    /**
     * Returns null when no request is stored for the sequence, for example when no callback was
     * supplied or it was already consumed.
     */
    private TagAliasRequest getCallback(long sequence) {
        return callbacks.get(Long.valueOf(sequence));
    }

    /**
     * Unregisters only when it is registered and no callbacks remain, so a reply to one request
     * does not tear down the receiver while other requests are pending.
     */
    private synchronized void unregister(Context context) {
        if (registered.get() && callbacks != null && callbacks.isEmpty()) {
            try {
                // Android throws IllegalArgumentException if this receiver is not registered with
                // this Context. Both catches only log, so the flag below is still cleared.
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Logger.verbose(strings[1], strings[13], e);
            } catch (Exception e2) {
                Logger.verbose(strings[1], strings[12], e2);
            }
            // Cleared even after a failed unregister, so the next register call will try to
            // register again.
            registered.set(false);
        }
        Logger.verbose();
    }

    /**
     * A no-op for unknown sequences, so removing twice is harmless.
     */
    public final void removeCallback(long sequence) {
        this.callbacks.remove(Long.valueOf(sequence));
    }

    /**
     * Synchronized together with unregister, so a register and an unregister cannot interleave
     * their checks and updates of the flag.
     */
    public final synchronized void register(Context context) {
        boolean isRegistered = this.registered.get();
        if (isRegistered) {
            Logger.debug();
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            // The filter needs the configured category as well as one of the two actions, so only
            // intents that carry that category reach onReceive.
            intentFilter.addCategory(GlobalConfig.intentCategory);
            intentFilter.addAction(strings[7]);
            intentFilter.addAction(strings[10]);
            context.registerReceiver(this, intentFilter);
            // Set only after registerReceiver returns. If registration throws, the flag stays
            // false and a later call retries.
            this.registered.set(true);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder(strings[11]);
            stringBuilder.append(e.getMessage());
            Logger.error();
        }
    }

    /**
     * Overwrites any request already stored under the same key. Keys come from
     * PushCore.nextSequence in the caller.
     */
    public final void addCallback(Long key, TagAliasRequest value) {
        this.callbacks.put(key, value);
    }

    /**
     * Delivers one result per broadcast. It reads the sequence and error code, picks the result
     * code by action, consumes the matching callback, and then asks the singleton to unregister if
     * nothing is pending.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            String[] strArr = strings;
            Logger.warn(strArr[1], strArr[2]);
            return;
        }
        // Missing extras fall back to -1 for the sequence and 0 for the error code, so -1 is
        // treated as "no sequence" below.
        long sequence = intent.getLongExtra(strings[6], -1);
        int errorCode = intent.getIntExtra(strings[9], 0);
        if (sequence == -1) {
            Logger.warn();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder(strings[8]);
        stringBuilder.append(sequence);
        stringBuilder.append(strings[5]);
        stringBuilder.append(this.callbacks.toString());
        Logger.verbose();
        // The strings[7] action reports ResultCodes.DEFAULT_RESULT whatever error code the intent
        // carries. Any other action that passes the filter reports the intent's error code.
        if (strings[7].equals(intent.getAction())) {
            stringBuilder = new StringBuilder(strings[4]);
            stringBuilder.append(sequence);
            Logger.verbose();
            TagAliasRequest request = getCallback(sequence);
            if (request != null) {
                TagAliasCallback tagAliasCallback = request.callback;
                // Removed before the callback runs, so a second broadcast with the same sequence
                // finds nothing, and the map can be empty by the time unregister checks it.
                removeCallback(sequence);
                if (tagAliasCallback != null) {
                    tagAliasCallback.gotResult(ResultCodes.DEFAULT_RESULT, request.alias, request.tags);
                }
            } else {
                stringBuilder = new StringBuilder(strings[3]);
                stringBuilder.append(sequence);
                Logger.warn();
            }
        } else {
            stringBuilder = new StringBuilder(strings[0]);
            stringBuilder.append(errorCode);
            stringBuilder.append(strings[8]);
            stringBuilder.append(sequence);
            Logger.verbose();
            // Same lookup-remove-invoke steps as the first branch, but errorCode is passed
            // through. For example, an intent with error code 6002 and sequence 12 gives the
            // stored callback 6002.
            TagAliasRequest request2 = getCallback(sequence);
            if (request2 != null) {
                TagAliasCallback tagAliasCallback = request2.callback;
                removeCallback(sequence);
                if (tagAliasCallback != null) {
                    tagAliasCallback.gotResult(errorCode, request2.alias, request2.tags);
                }
            } else {
                stringBuilder = new StringBuilder(strings[3]);
                stringBuilder.append(sequence);
                Logger.warn();
            }
        }
        // Runs after every broadcast with a valid sequence, even when no callback matched, so a
        // receiver registered for a request without a callback is still released once the map is
        // empty.
        getInstance().unregister(context);
    }
}
