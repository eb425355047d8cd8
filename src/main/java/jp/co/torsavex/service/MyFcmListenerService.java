/*
 * Turns each incoming push message into a system notification. onMessageReceived reads title, body
 * and click_action from the message's data map and hands them to notification(). notification()
 * builds an intent for DummyActivity tagged ALERT or CONTACT, wraps it in a PendingIntent, ensures
 * the channel exists on Android 8 and later, and posts the notification.
 */
package jp.co.torsavex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.torsavex.R;
import jp.co.torsavex.activity.DummyActivity;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.util.FmUtil;

/**
 * FCMのリスナー
 * プッシュ通知を受け取る時などを操作実装
 */
    public class MyFcmListenerService extends FirebaseMessagingService {

    protected Preference_ mPreference;

    //ALERTの場合は通知IDを100、CONTACTの場合は101、とする
    private static final int ALERT_ID = 100;
    /**
     * Posting with the same ID replaces the shown notification, so at most one ALERT and one
     * CONTACT notification are visible at a time.
     */
    private static final int CONTACT_ID = 101;
    /**
     * The builder posts to this channel ID. On Android 8 and later notification() creates the
     * channel before posting.
     */
    private static final String CHANNEL_ID = "fcm_channel";

    /**
     * Only the data payload is read, and a key missing from it yields null, which is passed on as
     * null.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // 呼び出し元からのFCMデータセットを取得
        Map<String, String> data = message.getData();

        //メッセージボディのtitleキーにセットした値を取り出す
        String title = data.get("title");

        //メッセージボディのbodyキーにセットした値を取り出す
        String body = data.get("body");

        //メッセージボディのclick_actionキーにセットした値を取り出す
        String type = data.get("click_action");
        FmUtil.log(Log.DEBUG,"notification",body);
        //通知を生成するメソッド
        notification(title, body, type);

        // The base handling runs after the notification has been posted.
        super.onMessageReceived(message);
    }

    /***********************************************
     * プッシュ通知を生成する
     ***********************************************/
    private void notification(String title, String body, String type) {

        //PendingIntentでDummyActivityを指定して、押下時にActivityが起動されるようにする
        //なお、FLAG_ACTIVITY_NEW_TASKは必須
        PendingIntent pendingIntent;
        Intent intent = new Intent(getApplicationContext(), DummyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        int notificationId;

        // Calling equals on the literal also handles a null type, so any value other than ALERT,
        // including null, is treated as CONTACT.
        if("ALERT".equals(type)) {
            //プッシュ通知のタイプ(ALERT・CONTACT)を追加する
            intent.setAction("ALERT");
            // Request codes 200 and 201 plus distinct actions keep the two types' PendingIntents
            // apart, and FLAG_CANCEL_CURRENT drops an earlier one of the same type in favour of
            // this intent.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationId = ALERT_ID;
        } else{
            intent.setAction("CONTACT");
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 201, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationId = CONTACT_ID;
        }
        // Channels exist only from Android 8, and creating one that already exists changes
        // nothing, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        //NotificationCompat.Builderを使って、Notification生成
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(body);
                // Tapping the notification both opens DummyActivity and dismisses the
                // notification.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);

        NotificationManagerCompat.from(getApplicationContext()).notify(notificationId, notificationBuilder.build());
    }
}
