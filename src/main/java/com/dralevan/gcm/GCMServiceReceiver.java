/*
 * Turns each incoming GCM message into a system notification and an analytics event.
 * onMessageReceived writes a fixed "from" attribution into the message bundle and then calls
 * showNotification. showNotification reads the message, image and attribution from the bundle,
 * wraps getGotoIntent in a PendingIntent and posts the notification. When imageURL or
 * primaryImageId is present, getPictureStyle downloads the image into an expanded picture style.
 * getGotoIntent copies the same bundle into the Intent extras that MainActivity receives on tap,
 * and the remaining callbacks only log.
 */
package com.dralevan.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.utils.CommonUtils;
import com.dralevan.view.MainActivity;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMServiceReceiver extends GcmListenerService {
    private static final String TAG = "RDGCMService";

    /**
     * Matches case-insensitively against the GCM_TYPE names, so "news" and "NEWS" give the same
     * value. An unknown or null type gives NONE.
     */
    public static CommonConstants.GCM_TYPE getGCMType(String type) {
        for (CommonConstants.GCM_TYPE cur : CommonConstants.GCM_TYPE.values()) {
            if (cur.name().equalsIgnoreCase(type)) {
                return cur;
            }
        }
        return CommonConstants.GCM_TYPE.NONE;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Written before showNotification so that the ticker, content text, expanded text and
        // picture summary all show this attribution; any "from" value sent in the message is
        // replaced.
        data.putString("from", "Wired by - Example News");
        showNotification(data);
        // The event label joins type and screen with a dash; a missing key concatenates as "null",
        // so a message with neither key gives "null-null".
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                AnalyticsTrackerUtils.Feature.GCM, AnalyticsTrackerUtils.Action.received
                , data.getString("type") + "-" + data.getString("screen"));
    }

    @Override
    public void onDeletedMessages() {
        Logger.debug(TAG, "onDeletedMessages : ");
    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.debug(TAG, "onMessageSent : " + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        Logger.debug(TAG, "onSendError : " + msgId);
    }

    /**
     * Like showNotification, prefers an image URL built from primaryImageId over the raw imageURL.
     * The download and decode run on the calling thread. If opening the stream throws IOException,
     * or the bytes do not decode, the picture stays null and null is still set on the style.
     */
    public NotificationCompat.BigPictureStyle getPictureStyle(Bundle data) {
        String imageURL = data.getString("imageURL");
        String primaryImageId = data.getString("primaryImageId");
        if (CommonUtils.isValidString(primaryImageId)) {
            imageURL = CommonUtils.getNewsImageURL(primaryImageId);
        }
        String  by = data.getString("from");
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setSummaryText(by);

        Bitmap remote_picture = null;
        try {
            remote_picture = BitmapFactory.decodeStream((InputStream)new URL(imageURL).getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "Remove picture URL:" + remote_picture);
        notiStyle.bigPicture(remote_picture);
        return notiStyle;
    }


    public void showNotification(Bundle data) {
        for (String k : data.keySet()) {
            Logger.info(TAG, "key is:" + k + " value is: " + data.get(k));
        }
        String message = data.getString("message");
        String imageURL = data.getString("imageURL");
        String primaryImageId = data.getString("primaryImageId");
        if (CommonUtils.isValidString(primaryImageId)) {
            imageURL = CommonUtils.getNewsImageURL(primaryImageId);
        }
        String by = data.getString("from");
        Context context = RDAppManager.getInstance().getContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent gotoIntent = getGotoIntent(data);

        // The request code is a random value from 0 to 99; for example, Math.random() returning
        // 0.537 gives 53. With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same code
        // and a matching Intent has its extras replaced by this message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) (Math.random() * 100), gotoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        try {
            Notification notification;
            if (CommonUtils.isValidString(imageURL)) {
                Logger.info(TAG, "setting notification with image "+ imageURL);
                // setStyle is called twice and the builder keeps the last call, so the picture
                // style from getPictureStyle replaces the BigTextStyle set earlier in this chain.
                notification = builder
                        .setSmallIcon(R.drawable.small_icon)
                        .setTicker(by)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(by))
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.small_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_launcher)).setSound(RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(by)
                        .setStyle(getPictureStyle(data))

                        .build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // Id 0 is used for every message, so each new notification replaces the one
                // already shown instead of stacking beside it.
                notificationManager.notify(0, notification);
            } else {
                notification = builder
                        .setSmallIcon(R.drawable.small_icon)
                        .setTicker(by)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(by))
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.small_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_launcher)).setSound(RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(by).build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;


                notificationManager.notify(0, notification);
            }
        } catch (Throwable e) {
            // Any other failure while building or posting, including one thrown inside
            // getPictureStyle beyond IOException, is printed here and no notification is shown.
            e.printStackTrace();

        }
    }
    /**
     * Every bundle entry is copied as a String extra, so MainActivity sees the same keys as the
     * message, including the injected "from". The parsed GCM type is only logged here.
     */
    public Intent getGotoIntent(Bundle data) {
        String type = data.getString("type");
        CommonConstants.GCM_TYPE gcm_type = getGCMType(type);
        Logger.info(TAG, "GCM type is:" + gcm_type.name());
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity and delivers these extras to it, instead of
        // creating a second instance.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for(String k :data.keySet()) {
            i.putExtra(k, (String)data.get(k));
        }
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return i;
    }

}
