/*
 * Dispatches incoming broadcasts by action to the push service: starting the service, reporting
 * package installs and removals, installing a downloaded file, showing in-app messages and toasts,
 * forwarding messages to the app's own receiver, and tracking connectivity. Every log tag, action
 * name and extra key is read by fixed position from a table built once when the class loads, so
 * the table must be complete before onReceive runs. Only the connectivity branch writes the shared
 * ConnectionState.connected flag and the flag held by ActivityUtil; the other branches hand work
 * to ServiceInterface, PushHelper, InAppHelper and ActivityUtil.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.PushConfig;
import cn.jpush.android.api.PushApi;
import cn.jpush.android.data.InAppEntity;
import cn.jpush.android.data.NotificationEntity;
import cn.jpush.android.data.PackageRecords;
import cn.jpush.android.data.PushEntity;
import cn.jpush.android.helpers.InAppHelper;
import cn.jpush.android.helpers.PushHelper;
import cn.jpush.android.util.ActivityUtil;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtil;
import cn.jpush.android.util.SystemUtil;

import java.io.File;

public class PushReceiver
  extends BroadcastReceiver
{
  /**
   * Indexed by fixed positions throughout onReceive, so an entry's slot must not change without
   * updating every use.
   */
  private static final String[] strings;
  public static PushEntity pendingMessage = null;
  
  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", ""
    };
    // Each entry is decoded at its own index, so decoded[i] lines up with encoded[i].
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      decoded[i] = decode(encoded[i]);
    }
    strings = decoded;
  }
  
  // Reverses the rotating five-value XOR applied to the stored strings
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int index = 0;
    do
    {
      // The key cycles with the position: 0 gives 120, 1 gives 67, 2 gives 60, 3 gives 13 and 4
      // gives 57. Position 7, for example, has keyIndex 2 and key 60.
      int keyIndex = index % 5;
      chars[index] = (char)(chars[index] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 57 : 13 : 60 : 67 : 120));
      index++;
    } while (index < length);
    // Interning makes equal decoded values share one instance.
    return new String(chars).intern();
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A null intent is only logged, because there is no action to dispatch on.
    if (intent == null)
    {
      Logger.warn(strings[2], strings[33]);
      return;
    }
    String action;
    try
    {
      action = intent.getAction();
      Logger.info(strings[2], strings[20] + action);
    }
    catch (NullPointerException e)
    {
      Logger.warn(strings[2], strings[16]);
      return;
    }
    // No branch runs until PushConfig reports the application context ready and the action is
    // known.
    if ((PushConfig.isReady(context.getApplicationContext())) && (action != null))
    {
      if (action.equals(strings[12]))
      {
        SystemUtil.prepare(context);
        // Starts the service after a 500 ms delay, once SystemUtil.prepare has run.
        ServiceInterface.startDelayed(context, 500);
        return;
      }
      if (action.equals(strings[38]))
      {
        String dataString = intent.getDataString();
        if (dataString == null)
        {
          Logger.warn(strings[2], action + strings[24]);
          return;
        }
        // The data string must be longer than eight characters after trimming and must start with
        // the prefix in slot 1. substring(8) then drops the first eight characters, so a
        // 20-character string yields a 12-character package name.
        if ((dataString.trim().length() <= 8) || (!dataString.startsWith(strings[1])))
        {
          Logger.warn(strings[2], strings[23] + dataString);
          return;
        }
        String packageName = dataString.substring(8);
        // The stored record is read before the install is reported and the service is told of the
        // change.
        String record = PackageRecords.get(context, packageName);
        PushHelper.report(context, PackageReport.added(packageName));
        ServiceInterface.onPackageChanged(context.getApplicationContext(), packageName);
        try
        {
          if (!TextUtils.isEmpty(record))
          {
            String[] parts = record.split("");
            if (parts.length <= 0) {
              return;
            }
            // The record's parts are the message id, an optional activity name and an optional
            // launch target, and missing parts default to empty.
            String messageId = parts[0];
            PushHelper.reportStatus(messageId, 1002, context);
            String launchTarget = "";
            String activityName;
            if (parts.length >= 2) {
              activityName = parts[1];
            } else {
              activityName = "";
            }
            if (parts.length >= 3) {
              launchTarget = parts[2];
            }
            Logger.traceError();
            // No activity is started when the name equals slot 13. A failed start is reported with
            // status 1100 after the 1002 already sent.
            if ((!activityName.equals(strings[13])) && (!ActivityUtil.startActivity(context, packageName, activityName)))
            {
              Logger.traceInfo();
              PushHelper.reportStatus(messageId, 1100, context);
            }
            // Falls back to the message id when no launch target was stored.
            PushApi.launch(context, !StringUtil.isEmpty(launchTarget) ? launchTarget : messageId);
          }
        }
        catch (Exception e)
        {
          // Any failure while handling the record ends processing without rethrowing.
          e.getMessage();
          Logger.traceError();
          return;
        }
      }
      else
      {
        if (action.equals(strings[31]))
        {
          String dataString = intent.getDataString();
          if (dataString == null)
          {
            Logger.warn(strings[2], action + strings[24]);
            return;
          }
          // Removal uses the same length and prefix rule as installs, but it only reports and
          // notifies the service.
          if ((dataString.trim().length() > 8) && (dataString.startsWith(strings[1])))
          {
            String packageName = dataString.substring(8);
            PushHelper.report(context, PackageReport.removed(packageName));
            ServiceInterface.onPackageChanged(context.getApplicationContext(), packageName);
            return;
          }
          Logger.warn(strings[2], strings[23] + dataString);
          return;
        }
        if (action.equals(strings[28]))
        {
          ServiceInterface.refresh(context);
          return;
        }
        if (action.equals(strings[50]))
        {
          PushEntity entity = (PushEntity)intent.getSerializableExtra(strings[8]);
          // Only notification entities are installed, because the file path lives on
          // NotificationEntity.
          if ((entity != null) && (entity.isNotification() == true))
          {
            PushHelper.reportStatus(entity.messageId, 1015, context);
            NotificationEntity notification = (NotificationEntity)entity;
            Intent installIntent = new Intent();
            // The value 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
            // from a receiver's context.
            installIntent.addFlags(268435456);
            installIntent.setAction(strings[35]);
            // Opens the downloaded file by its file URI with the MIME type from slot 17.
            installIntent.setDataAndType(Uri.fromFile(new File(notification.filePath)), strings[17]);
            context.startActivity(installIntent);
            return;
          }
          return;
        }
        if (action.startsWith(strings[6]))
        {
          int type = intent.getIntExtra(strings[18], 0);
          new StringBuilder(strings[45]).append(type);
          Logger.traceInfo();
          // The stopped-service and in-app-permission checks apply only to type 0. Any other type
          // skips them and goes straight to parsing.
          if (type == 0)
          {
            if (ServiceInterface.isStopped(context))
            {
              Logger.traceDebug();
              return;
            }
            if (!ActivityUtil.isInAppAllowed(context))
            {
              Logger.traceDebug();
              return;
            }
          }
          String content = intent.getStringExtra(strings[25]);
          if (StringUtil.isEmpty(content))
          {
            Logger.warn(strings[2], strings[47]);
            return;
          }
          String extra = intent.getStringExtra(strings[51]);
          InAppEntity inAppEntity = InAppHelper.parse(context, content, intent.getStringExtra(strings[48]), extra, intent.getStringExtra(strings[3]));
          // Content that fails to parse is dropped with a warning.
          if (inAppEntity == null)
          {
            Logger.traceWarn();
            return;
          }
          inAppEntity.fromBroadcast = true;
          InAppHelper.show(context, inAppEntity);
          // Stops this ordered broadcast from reaching lower-priority receivers once the message
          // has been shown.
          abortBroadcast();
          return;
        }
        if (action.startsWith(strings[29]))
        {
          if (intent.getBooleanExtra(strings[19], false))
          {
            String text = intent.getStringExtra(strings[9]);
            int style = intent.getIntExtra(strings[49], -1);
            // A style of -1, the default when the extra is absent, gives a plain long toast whose
            // text may be replaced by the override extra.
            if (style == -1)
            {
              String overrideText = intent.getStringExtra(strings[5]);
              Toast plainToast = Toast.makeText(context, text, 1);
              View plainView = plainToast.getView();
              // The toast's view is changed only when its first child is a TextView in a
              // LinearLayout, so other layouts keep the default look.
              if ((plainView instanceof LinearLayout))
              {
                View plainChild = ((LinearLayout)plainView).getChildAt(0);
                if ((plainChild instanceof TextView))
                {
                  TextView plainTextView = (TextView)plainChild;
                  if (!StringUtil.isEmpty(overrideText)) {
                    plainTextView.setText(overrideText);
                  }
                  plainTextView.setTextSize(13.0F);
                }
              }
              plainToast.show();
              return;
            }
            if (StringUtil.isEmpty(text)) {
              return;
            }
            String[] table = strings;
            String prefix = table[4];
            String firstPart = table[32];
            String secondPart = table[43];
            String thirdPart = table[22];
            // Style 1 and style 2 each pick their own fragments, and any other style keeps slots
            // 32, 43 and 22.
            if (style != 1)
            {
              if (style == 2)
              {
                firstPart = table[36];
                secondPart = table[43];
                thirdPart = table[37];
              }
            }
            else
            {
              firstPart = table[0];
              secondPart = table[43];
              thirdPart = table[11];
            }
            StringBuilder message = new StringBuilder().append(prefix).append(text).append(firstPart).append(secondPart).append(thirdPart).append(strings[39]);
            SpannableStringBuilder styledMessage = new SpannableStringBuilder(message);
            int textStart = prefix.length();
            int textEnd = text.length() + textStart;
            // Colours the caller's text. With a prefix of 4 characters and text of 6, the span
            // covers 4 to 10. The colour is opaque ARGB 0xFF3197FF, and 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE.
            styledMessage.setSpan(new ForegroundColorSpan(-13527041), textStart, textEnd, 33);
            // firstEnd works out to textEnd plus the length of firstPart. The span therefore skips
            // the first two characters of firstPart and runs to its end: for a firstPart of 8, it
            // covers 12 to 18 in the example above.
            int firstStart = textEnd + 2;
            int firstEnd = firstPart.length() + firstStart - 2;
            styledMessage.setSpan(new ForegroundColorSpan(-13527041), firstStart, firstEnd, 33);
            // Skipping secondPart puts thirdStart at the beginning of thirdPart. secondPart and
            // the closing slot 39 stay uncoloured.
            int thirdStart = firstEnd + secondPart.length();
            int thirdEnd = thirdPart.length() + thirdStart;
            styledMessage.setSpan(new ForegroundColorSpan(-13527041), thirdStart, thirdEnd, 33);
            Toast styledToast = Toast.makeText(context, text, 1);
            View styledView = styledToast.getView();
            if ((styledView instanceof LinearLayout))
            {
              View styledChild = ((LinearLayout)styledView).getChildAt(0);
              if ((styledChild instanceof TextView))
              {
                TextView styledTextView = (TextView)styledChild;
                styledTextView.setText(styledMessage);
                styledTextView.setTextSize(13.0F);
              }
            }
            styledToast.show();
            return;
          }
          // A message with an id is acknowledged with status 1000, subject to the flag extra,
          // before it is forwarded.
          String messageId = intent.getStringExtra(strings[10]);
          if (!StringUtil.isEmpty(messageId))
          {
            String flag = intent.getStringExtra(strings[40]);
            new StringBuilder(strings[42]).append(flag);
            Logger.traceInfo();
            boolean skipReport = (flag != null) && ("".equals(flag));
            if (skipReport != true) {
              PushHelper.reportStatus(messageId, 1000, context);
            }
          }
          // Forwarding needs a registered receiver for the slot 44 action. Otherwise the gap is
          // logged and reported through ActivityUtil.
          if (ActivityUtil.hasReceiver(context, strings[44], true))
          {
            Intent forwardIntent = new Intent(strings[44]);
            forwardIntent.putExtras(intent.getExtras());
            String packageName = intent.getStringExtra(strings[21]);
            if (StringUtil.isEmpty(packageName)) {
              packageName = context.getPackageName();
            }
            // The category is the target package, which defaults to this app, and the permission
            // is that package name plus the slot 14 suffix. Both limit which receivers get the
            // copied extras.
            forwardIntent.addCategory(packageName);
            new StringBuilder(strings[34]).append(packageName);
            Logger.traceDebug();
            context.sendBroadcast(forwardIntent, packageName + strings[14]);
            return;
          }
          Logger.info(strings[2], strings[30]);
          ActivityUtil.reportMissingReceiver(context);
        }
        else if (action.equalsIgnoreCase(strings[27]))
        {
          NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(strings[41]);
          if (networkInfo == null)
          {
            Logger.traceWarn();
            return;
          }
          new StringBuilder(strings[26]).append(networkInfo.toString());
          Logger.traceInfo();
          // Types 2 and 3 are ConnectivityManager's TYPE_MOBILE_MMS and TYPE_MOBILE_SUPL. They do
          // not carry general traffic and are ignored.
          if ((2 == networkInfo.getType()) || (3 == networkInfo.getType()))
          {
            Logger.traceInfo();
            return;
          }
          boolean connected = false;
          // When the slot 46 flag is set, the network is treated as disconnected whatever the
          // reported state.
          if (intent.getBooleanExtra(strings[46], false))
          {
            Logger.traceInfo();
            ConnectionState.connected = false;
            ServiceInterface.onNetworkDisconnected(context);
          }
          else if (NetworkInfo.State.CONNECTED == networkInfo.getState())
          {
            Logger.traceInfo();
            ServiceInterface.onNetworkConnected(context);
            ConnectionState.connected = true;
            // Downloads waiting in DownloadService resume only on a real connection.
            if (DownloadService.hasPending()) {
              DownloadService.resume(context);
            }
            connected = true;
          }
          else if (NetworkInfo.State.DISCONNECTED != networkInfo.getState())
          {
            new StringBuilder(strings[7]).append(networkInfo.getState()).append(strings[15]);
            Logger.traceInfo();
          }
          else
          {
            Logger.traceInfo();
            ConnectionState.connected = false;
            ServiceInterface.onNetworkDisconnected(context);
          }
          // Only the CONNECTED branch sets connected to true, so every other path that reaches
          // this line records no connection.
          ActivityUtil.setNetworkConnected(context, connected);
        }
      }
    }
  }
}
