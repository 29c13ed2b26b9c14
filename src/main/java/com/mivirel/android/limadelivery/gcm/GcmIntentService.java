/*
 * Turns incoming cloud-messaging intents into a single system notification. onHandleIntent runs on
 * the IntentService worker thread, filters by message type and hands the extras to
 * sendNotification, then releases the wake lock that the broadcast receiver took. sendNotification
 * parses the JSON in the "response" extra and picks the text and the activity to open from its
 * "feedback" and "estado_id" fields. It then posts the notification, except when the push asks for
 * feedback and the user counts as a guest. getDelayString is a standalone helper that keeps a
 * message from its first digit onward.
 */
package com.mivirel.android.limadelivery.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.OrderDelayActivity;
import com.mivirel.android.limadelivery.ui.SplashScreenActivity;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Every notification is posted under this one id, so a new push replaces the one still shown
     * instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    private String TAG = "GCM Service";

    /**
     * Kept as a field, so it outlives a single call; sendNotification resets it before each
     * message so one suppressed feedback push cannot silence later ones.
     */
    private boolean show = true;

    public GcmIntentService() {
        super("GcmIntentServiceNew");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // All three handled types lead to the same sendNotification call; any other type, or
            // an empty bundle, posts nothing, but the wake lock is still released below.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                LogDelivery.d(TAG, "Send error: " + extras.toString());
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                LogDelivery.d(TAG, "Deleted messages on server: " + extras.toString());
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                LogDelivery.d(TAG, "Received: " + extras.toString());
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Any exception in here, such as a missing or malformed "response" value or a missing
     * "estado_id", is caught at the end, and nothing is posted.
     */
    private void sendNotification(Bundle data) {

        String msg = data.getString("response");
        // Each message decides anew whether it is shown.
        show = true;

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_notification_recibido;

        LogDelivery.d(TAG, "notificaition data: " + msg);

        try {
            JSONObject jsonObjectMessage = new JSONObject(msg);

            String MessagePush = "";

            Intent intentPush = new Intent(this, SplashScreenActivity.class);
            // getString throws if "estado_id" is missing, so this log line already aborts the
            // method before any branch is chosen.
            LogDelivery.d(TAG, "notificaition data state: " + jsonObjectMessage.getString("estado_id").trim());


            // An absent or JSON-null "feedback" means the text follows estado_id; if estado_id
            // matches none of "2", "4", "99" or "10", the text stays empty and the notification
            // still opens the splash screen.
            if (jsonObjectMessage.isNull("feedback")) {
                if (jsonObjectMessage.getString("estado_id").trim().equalsIgnoreCase("2")) {
                    MessagePush = jsonObjectMessage.getString("alert");
                    intentPush = new Intent(this, OrderDelayActivity.class);
                    icon = R.drawable.ic_notification_recibido;
                } else if (jsonObjectMessage.getString("estado_id").trim().equalsIgnoreCase("4")) {

                    // For a rejection, the establishment name is appended to the localized text
                    // when present, for example "<rejected-by text> <establecimiento>".
                    if (!jsonObjectMessage.isNull("establecimiento")) {
                        MessagePush = getResources().getString(R.string.text_push_rejected_by) + " " + jsonObjectMessage.getString("establecimiento");
                    } else {
                        MessagePush = getResources().getString(R.string.text_push_rejected);
                    }
                    intentPush = new Intent(this, OrderDelayActivity.class);
                    icon = R.drawable.ic_notification_recibido;
                } else if (jsonObjectMessage.getString("estado_id").trim().equalsIgnoreCase("99")) {
                    intentPush = new Intent(this, SplashScreenActivity.class);
                    MessagePush = jsonObjectMessage.getString("msg");
                    icon = R.drawable.ic_notification_recibido;
                } else if (jsonObjectMessage.getString("estado_id").trim().equalsIgnoreCase("10")) {

                    // optString yields an empty string when "deep_link" is absent, so no data URI
                    // is attached and the splash screen opens plainly.
                    String dataDeepLink = jsonObjectMessage.optString("deep_link", "");
                    LogDelivery.d("Debug data push", dataDeepLink);
                    intentPush = new Intent(this, SplashScreenActivity.class);
                    if (!dataDeepLink.isEmpty()) {
                        Uri uriDeepLink = Uri.parse(dataDeepLink);
                        intentPush.setData(uriDeepLink);
                    }
                    MessagePush = jsonObjectMessage.getString("msg");
                    icon = R.drawable.ic_notification_recibido;

                }


            } else {
                // Any non-null "feedback" value takes this branch, whatever estado_id holds.
                intentPush = new Intent();
                intentPush.putExtra("isfeedback", true);

                MessagePush = getResources().getString(R.string.text_push_tell_us);
                icon = R.drawable.ic_notification_recibido;

                // Guests don't get the feedback notification
                SharedPreferences settings = getSharedPreferences("settings",
                        Context.MODE_PRIVATE);
                // A missing IS_GUEST key defaults to true, so the feedback prompt stays hidden
                // until the flag is stored as false.
                if (settings.getBoolean("IS_GUEST", true)) {
                    show = false; //Is guest
                }

                intentPush.setClass(this, SplashScreenActivity.class);
            }

            LogDelivery.d(TAG, "notificaition data 2: " + msg);
            // The whole raw JSON string travels with the intent so the opened activity can read
            // its own fields; "isPush" marks a launch from a notification.
            intentPush.putExtra("message", msg);
            intentPush.putExtra("isPush", true);
            LogDelivery.d(TAG, "notificaition data 3: " + intentPush.getExtras().getString("message"));


            // Every push uses request code 0, so FLAG_CANCEL_CURRENT drops the previous
            // PendingIntent and the new extras take effect instead of the old ones being reused.
            PendingIntent intent = PendingIntent.getActivity(this, 0, intentPush, PendingIntent.FLAG_CANCEL_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(icon)
                    .setContentTitle(Util.getAppNameString(getResources()))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(MessagePush))
                    .setContentText(MessagePush)
                    .setAutoCancel(true)
                    .setSound(alarmSound);
            mBuilder.setContentIntent(intent);


            // The builder is still filled in when show is false; only the notify call is skipped.
            if (show) mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } catch (Exception e) {
            LogDelivery.d(TAG, "Exception in push notifiaction!");
            e.printStackTrace();
        }
    }

    /**
     * Returns the text from the first digit to the end, for example "Delay 15 min" gives "15 min";
     * when the message has no digit, posC stays at the length and the result is an empty string.
     */
    public static String getDelayString(String message) {
        int i;
        int posC = message.length();

        for (i = 0; i < message.toCharArray().length; i++) {
            if (Character.isDigit(message.charAt(i))) {
                posC = i;
                break;
            }
        }
        return message.substring(posC, message.toCharArray().length);
    }
}
