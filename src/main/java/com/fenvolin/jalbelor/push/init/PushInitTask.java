/*
 * Wires the app's push channels into the push manager when this init task runs, and turns each
 * incoming payload into a system notification. The handler registered in dealWithPush does several
 * things for each message. It posts a notification through pushNotify, reports it as shown, and
 * broadcasts a receive action inside the package. It then saves the raw payload to a rolling debug
 * history in preferences. A second callback, onReceivePushData, fans the payload out to every
 * installed plugin application through a shared observable. On Android O and later, each
 * notification first gets a channel chosen by the payload's sound field.
 */
package com.fenvolin.jalbelor.push.init;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.gtpush.GetuiPlusPushChannel;
import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.IPushHandlerPlus;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConfiguration;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.jalbelor.R;
import com.fenvolin.jalbelor.base.application.PluginApplication;
import com.fenvolin.jalbelor.build.WDBuild;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.push.api.WDPushData;
import com.fenvolin.jalbelor.push.util.SpeakHelper;
import com.fenvolin.jalbelor.push.util.WDPushLifecycleCallbacks;
import com.fenvolin.jalbelor.push.util.PushDataObservable;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.install.Installer;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation makes the framework run this task after the network bundle, so token reporting
 * and registration start with networking already set up.
 */
@TaskDependence(bundles = {"com.fenvolin.jalbelor.network"})
public class PushInitTask extends InitTask{

    private static final Logger logger = LoggerFactory.getLogger("push");

    private static final String ACTION_RECEIVE_PUSH = "com.qualator.push.action.push.receive";

    private static final String DEFAULT_CHANNEL_ID_ORDER = "channel_id_order";
    private static final String DEFAULT_CHANNEL_ID_OTHER = "channel_id_other";

    private static final String DEFAULT_CHANNEL_GROUP_ID = "default_notification_channel_group_id";

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        dealWithPush();
    }

    // Both push channels and the callbacks must be on the builder before registerPushChannel,
    // because the configuration is built once and handed over at registration.
    private static void dealWithPush(){
        //初始化OK并执行注册
        final KDPushManager kdPushManager = KDPushManager.getInstance(Framework.appContext());
        // Debug logging in the push library is on only when the build environment equals the test
        // environment, compared without regard to case.
        KDPushManager.setDebug(WDBuild.WD_TEST_ENV.equalsIgnoreCase(WDBuild.getEnv()));
        List<IPushChannel> pushChannels = new ArrayList<>();
        pushChannels.add(new GetuiPushChannel());
        pushChannels.add(new GetuiPlusPushChannel());
        PushConfiguration.Builder builder = new PushConfiguration.Builder();
        builder.registerPushLifecycleCallback(WDPushLifecycleCallbacks.getInstance(Framework.appContext()));
        builder.reportTokenDelegate(new PushTokenReporter(Framework.appContext()));
        builder.pushHandler(new IPushHandlerPlus() {
            @Override
            public void onReceivePushData(PushConstants.PushType pushType, String pushData,boolean isGlobalNotify) {
                PushInitTask.onReceivePushData(pushType,pushData,isGlobalNotify);
            }

            @Override
            public void onIgnorePushHandler(PushConstants.PushType pushType, String pushData) {

            }

            @Override
            public void onPushHandler(PushConstants.PushType pushType, String pushData, boolean hasNotified) {
                try {
                    Context context = Framework.appContext();
                    // pushNotify runs only when the library has not already posted a notification.
                    // When hasNotified is true, the message is still reported as shown; when
                    // pushNotify returns false, nothing is reported.
                    boolean isNewPushMessage = !hasNotified && pushNotify(pushData, pushType);
                    if (isNewPushMessage) {
                        kdPushManager.notifyOnPushMessageShown(pushType, pushData);
                    } else if(hasNotified){
                        kdPushManager.notifyOnPushMessageShown(pushType, pushData);
                    }

                    // The broadcast, the history save and the log below run whether or not a
                    // notification was posted. setPackage keeps the broadcast inside this app.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_RECEIVE_PUSH);
                    intent.setPackage(context.getPackageName());
                    Framework.appContext().sendBroadcast(intent);
                    logger.d("receive push, send to float ball");


                    savePushData(context, pushType, pushData);

                    // The payload is parsed a second time only to log the decoded title. A missing
                    // title throws and lands in the catch, even after the steps above have run.
                    JSONObject jsonObject = new JSONObject(pushData);
                    String title = URLDecoder.decode(jsonObject.getString("title"),"UTF-8");
                    logger.du("push", "Receive payload push",
                            new Object[]{"title", title, "isDaemon", isDaemonNotificationEnabled()});

                }catch (Exception e){
                    // Any failure in this handler, including JSON, decoding and number-format
                    // errors thrown by pushNotify, is reported to the manager as a parse error.
                    kdPushManager.notifyOnParsePushMessageError(Framework.appContext(), pushType,pushData,e.getMessage());
                    logger.e("An exception occur when deal with push",e);
                }
            }
        });

        kdPushManager.registerPushChannel(pushChannels, builder.build());
    }

    /**
     * 推送消息，在通知栏展示消息
     * @return true，如果正常展示了通知栏消息  false 数据错误或者用户设置了不显示
     */
    private static boolean pushNotify(String content, PushConstants.PushType pushType) throws Exception {
        KDPushManager kdPushManager = KDPushManager.getInstance(Framework.appContext());
        // getString throws when title, description, t or sound is absent. So a missing key ends as
        // an exception in the caller, while a key that is present but empty returns false here.
        JSONObject jsonObject = new JSONObject(content);
        String title = URLDecoder.decode(jsonObject.getString("title"),"UTF-8");
        String description = URLDecoder.decode(jsonObject.getString("description"),"UTF-8");
        String t = URLDecoder.decode(jsonObject.getString("t"),"UTF-8");
        String sound = URLDecoder.decode(jsonObject.getString("sound"),"UTF-8");
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(t)){
            kdPushManager.notifyOnParsePushMessageError(Framework.appContext(), pushType, content, "pushData－incomplete content");
            return false;
        }
        // The raw t string is parsed again, not the decoded one. A value such as "abc" throws
        // NumberFormatException, which the caller reports as a parse error.
        int tagValue = Integer.parseInt(jsonObject.getString("t"));

        boolean isLoggedIn = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false);
        //未登录时忽略标签为 10 的消息
        if(tagValue == 10 && !isLoggedIn){
            WDPushLifecycleCallbacks.getInstance(Framework.appContext()).onBusinessPushMessageIgnored(pushType,content);
            return false;
        }

        // The id also serves as the request code for both PendingIntents. Each notification's
        // click and delete broadcasts therefore carry their own pushData.
        int identifier = generateNotificationIdentifier(tagValue);

        PendingIntent contentIntent = getContentPendingIntent(content, pushType, identifier);
        if(contentIntent == null){
            kdPushManager.notifyOnParsePushMessageError(Framework.appContext(), pushType, content,"contentIntent is null");
            return false;
        }
        PendingIntent deleteIntent = getDeletePendingIntent(content, pushType, identifier);
        if(deleteIntent == null){
            kdPushManager.notifyOnParsePushMessageError(Framework.appContext(), pushType, content,"deleteIntent is null");
            return false;
        }

        int smallIcon = R.drawable.ic_kdwd_launcher;
        int bigIcon = R.drawable.ic_notification_small;

        //供vdpush使用的icon
        if("com.fenvolin.vdpushtest".equalsIgnoreCase(Framework.appContext().getPackageName())){
            String packageName = Framework.appContext().getPackageName();
            // Reads a launcher icon from the host package's generated R class by reflection. A
            // missing class or field throws and aborts the notification.
            Class<?> rClass = Class.forName(packageName + ".R$drawable");
            Field logoid = rClass.getField("ic_launcher_push");
            smallIcon = logoid.getInt(null);

        }

        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On pre-O devices channelId stays null, and the builder ignores channels there.
            channelId = createNotificationChannel(Framework.appContext(), jsonObject);
        }

        // The new-order sound triggers speech instead of a tone; getSound returns null for the
        // same value, so the two never overlap.
        if(isOrderVoiceEnable(sound)) {
            SpeakHelper.startPlay(Framework.appContext(), "你有一个微店新订单");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Framework.appContext(), channelId)
                                .setAutoCancel(true)
                                .setContentTitle(title).setTicker(description)
                                .setContentText(description)
                                .setContentIntent(contentIntent)
                                .setDeleteIntent(deleteIntent)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? smallIcon: bigIcon)
                                .setLargeIcon(BitmapFactory.decodeResource(Framework.appContext().getResources(), smallIcon))
                                .setOnlyAlertOnce(true);
        builder.setSound(getSound(sound));
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) Framework.appContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already showing replaces that notification. For tag 10 this happens
        // every time, because its id is fixed.
        notificationManager.notify(identifier, notification);
        // Channels that do not post notifications themselves get an extra voice step. It speaks
        // voice.content only when the notice switch is open and the text is non-empty.
        if(!pushType.isNotifyChannel()){
            //如果不是nofify channel的类型，那么多走一步voice的逻辑
            boolean enableSound = WDAppUtils.isNoticeSwicthOpen(Framework.appContext());
            if (enableSound){
                //语音播放
                JSONObject voiceObject = jsonObject.optJSONObject("voice");
                if(voiceObject!=null){
                    String voiceText = voiceObject.optString("content");
                    if(!TextUtils.isEmpty(voiceText)){
                        SpeakHelper.startPlay(Framework.appContext(),voiceText);
                    }
                }
            }
        }
        return true;
    }

    private static boolean isOrderVoiceEnable(String sound) {
        // Only the exact, case-sensitive name "wd_order_new.caf" counts; the caller has already
        // URL-decoded it.
        return "wd_order_new.caf".equals(sound);
    }

    // Maps the sound name to a URI. "wd_order_new.caf" gives null, meaning no tone, and "default"
    // gives the system's default notification ringtone. "wd_groupBell.caf" gives the group_notify
    // raw resource. "wd_jingle.caf" and every other name, including "", fall back to wd_push.
    private static Uri getSound(String sound) {
        if (isOrderVoiceEnable(sound)) {
            //新订单由语音播报，不设置通知音
            return null;
        } else if ("default".equals(sound)) {
            return RingtoneManager.getActualDefaultRingtoneUri(Framework.appContext(),
                    RingtoneManager.TYPE_NOTIFICATION);
        } else {
            int soundId = 0;
            if ("wd_jingle.caf".equals(sound)) {
                soundId = R.raw.wd_push;
            } else if ("wd_groupBell.caf".equals(sound)) {
                soundId = R.raw.group_notify;
            }

            if (soundId == 0) {
                soundId = R.raw.wd_push;
            }

            // Builds an android.resource URI from the package name and the numeric resource id.
            return Uri.parse("android.resource://" + Framework.appContext().getPackageName() + "/" + soundId);
        }
    }


    /**
     * 通知被滑动或"清除所有"取消时发送的广播
     */
    private static PendingIntent getDeletePendingIntent(String content, PushConstants.PushType pushType,int identifier) {
        Intent intent = new Intent("com.fenvolin.jalbelor.action.PUSH_NOTIFICATION_DELETE");
        intent.putExtra("pushData", content);
        intent.putExtra("pushChannel", pushType.getPushName());
        intent.setPackage(Framework.appContext().getPackageName());
        // Like the content intent, one PendingIntent per notification id, so each dismissal
        // carries its own pushData.
        return PendingIntent.getBroadcast(Framework.appContext(), identifier, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // FLAG_UPDATE_CURRENT with the notification id as request code means a later message with the
    // same id overwrites the extras of the earlier pending click intent.
    private static PendingIntent getContentPendingIntent(String content, PushConstants.PushType pushType,int identifier) {
        Intent intent = new Intent("com.fenvolin.jalbelor.action.PUSH_NOTIFICATION_ONCLICK");
        intent.putExtra("pushData", content);
        intent.putExtra("pushChannel", pushType.getPushName());
        intent.setPackage(Framework.appContext().getPackageName());
        return PendingIntent.getBroadcast(Framework.appContext(), identifier, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Tag 10 always gets the fixed id 2147483642, so only one such notification is visible at a
    // time.
    private static int generateNotificationIdentifier(int tagValue) {
        int result;

        if(tagValue==10){
            //标签 10 的消息使用固定的 notification id
            result = 2147483642;
        }else{
            //其余的 notification id 都由时间戳 + 随机数生成
            long timeStamp = System.currentTimeMillis()/1000;
            Random random = new Random();
            // 10000 * nextInt() is int arithmetic and wraps on overflow. Adding the seconds
            // timestamp and casting back to int yields an effectively random id, not one that
            // grows with time.
            int randInt = 10000*random.nextInt();
            result = (int) (timeStamp+randInt);
        }
        return result;

    }


    // The isGlobalNotify flag is stored as hasNotified on the data object passed to observers.
    private static void onReceivePushData(PushConstants.PushType pushType, String pushData, boolean isGlobalNotify){
        WDPushData data = new WDPushData();
        data.setPushType(pushType);
        data.setPushData(pushData);
        data.setHasNotified(isGlobalNotify);

        // Every installed bundle whose application is a PluginApplication is added as an observer
        // before each notify. When no bundles are installed, the method returns without notifying
        // anyone.
        List<Bundle> bundles = getAllPlugin();
        if (bundles.isEmpty()) {
            return;
        }
        for (int i = 0; i < bundles.size(); i++) {
            if (!bundles.get(i).isInstalled()) {
                continue;
            }
            Application app = bundles.get(i).getApplication();
            if (app instanceof PluginApplication){
                PushDataObservable.getInstance().addObserver((PluginApplication)app);
            }
        }
        PushDataObservable.getInstance().notifyObservers(data);
    }


    // Copies the installer's list into a fresh one, so a null or empty result becomes an empty
    // list and callers never receive null.
    private static List<Bundle> getAllPlugin(){
        List<Bundle> target = new ArrayList<>();
        List<Bundle> mBundles = Installer.getInstance().getInstalledBundle();
        if (mBundles != null && !mBundles.isEmpty()) {
            target.addAll(mBundles);
        }
        return target;
    }


    //创建Notification Channel
    private static String createNotificationChannel(Context context, JSONObject jsonObject) {
        // Returns the id of a channel that exists once this method returns on O and later. Sound
        // names "wd_jingle.caf", "wd_groupBell.caf", "default" and "wd_order_new.caf" pick an
        // order channel. Any other name, or a decode failure that leaves sound as "", picks the
        // single other channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        String name = "资讯消息";
        String sound = "";
        boolean isOrder = false;
        try {
            sound = URLDecoder.decode(jsonObject.getString("sound"), "UTF-8");
            if ("wd_jingle.caf".equals(sound) || "wd_groupBell.caf".equals(sound)
                    || "default".equals(sound) || "wd_order_new.caf".equals(sound)) {
                name = "订单消息";
                isOrder = true;
            }
        } catch (Exception e) {

        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An order channel's id embeds the sound, for example "wd_jingle.caf" gives
        // channel_id_orderwd_jingle.caf. A channel's sound is fixed once created, so each sound
        // needs its own id.
        String channelId = getChannelId(isOrder, sound);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        // An existing channel is reused untouched, so the settings below apply only on first
        // creation.
        if (channel != null) {
            return channelId;
        }

        // Creating a new order channel first deletes the order channels for "", jingle, groupBell
        // and default, including the one being created if it was already gone. The
        // wd_order_new.caf channel is not in this list.
        if (isOrder) {
            notificationManager.deleteNotificationChannel(getChannelId(true, ""));
            notificationManager.deleteNotificationChannel(getChannelId(true, "wd_jingle.caf"));
            notificationManager.deleteNotificationChannel(getChannelId(true, "wd_groupBell.caf"));
            notificationManager.deleteNotificationChannel(getChannelId(true, "default"));
        }

        int importance = NotificationManager.IMPORTANCE_HIGH;

        // The group must exist before setGroup refers to it, so it is created on each new channel.
        initNotificationChannelGroup(Framework.appContext());
        channel = new NotificationChannel(channelId, name, importance);
        channel.enableLights(true);
        channel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setBypassDnd(true);
        channel.setGroup(DEFAULT_CHANNEL_GROUP_ID);
        channel.enableVibration(true);
        // The channel gets the same tone getSound chooses for the notification. A null tone for
        // new orders gives a silent channel, and speech is played instead.
        channel.setSound(getSound(sound), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }

    private static void initNotificationChannelGroup(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        List<NotificationChannelGroup> channelGroups = new ArrayList<>();
        // Creating a group whose id already exists updates it rather than adding a duplicate.
        channelGroups.add(new NotificationChannelGroup(DEFAULT_CHANNEL_GROUP_ID, "推送"));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroups(channelGroups);
        }


    }

    /**
     * 缓存debug push data
     */
    private static void savePushData(Context context, PushConstants.PushType pushType,String content){
        try{
            String oldData = getLastPushData(context);
            JSONArray oldArray;
            if (!TextUtils.isEmpty(oldData)){
                oldArray = new JSONArray(oldData);
            }else{
                oldArray = new JSONArray();
            }

            JSONObject pushContent = new JSONObject();
            pushContent.put("receiveDate", System.currentTimeMillis());
            pushContent.put("data", content);
            pushContent.put("channel", pushType.getPushName());
            // appendItem puts the new entry first, so the array runs from newest to oldest.
            JSONArray pushData = appendItem(oldArray,pushContent);
            // Once the list exceeds 40 entries, it is cut back to the first, newest 20. For
            // example, 41 entries become 20 and the list then grows again until it passes 40.
            if(pushData.length() > 40){
                //缓存最新的20条信息
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < 20; i++){
                    newArray.put(pushData.getJSONObject(i));
                }
                saveLastPushData(context,newArray.toString());
            }else{
                saveLastPushData(context,pushData.toString());
            }
        }catch (JSONException e){
            // Only JSON errors are caught here. A corrupt stored string that fails to parse drops
            // this entry and leaves the stored history as it was.
            logger.e("save push data error",e);
        }

    }



    private static String getChannelId(boolean isOrder, String soundName) {
        return isOrder ? DEFAULT_CHANNEL_ID_ORDER + soundName : DEFAULT_CHANNEL_ID_OTHER;
    }

    // Returns a new array with item at index 0 followed by all old elements in order. The old
    // array is not modified.
    private static JSONArray appendItem(JSONArray oldArray, Object item){
        JSONArray newArray = new JSONArray();
        newArray.put(item);
        if (oldArray!=null && oldArray.length() > 0){
            for (int i = 0; i < oldArray.length(); i++){
                try {
                    newArray.put(oldArray.get(i));
                }catch (JSONException e){

                }
            }
        }
        return newArray;
    }

    private static String getLastPushData(Context context){
        // History lives in the debug_push preferences file under debug_push_data, and an empty
        // string means no history yet.
        return WDPreferenceUtils.loadString(context, "debug_push", "debug_push_data", "");
    }

    private static void saveLastPushData(Context context,String newPushData){
        WDPreferenceUtils.saveString(context, "debug_push", "debug_push_data", newPushData);
    }

    /**
     * 是否显示通知栏
     */
    private static boolean isDaemonNotificationEnabled() {
        return getSharedPreferences(Framework.appContext()).getBoolean("sp_key_show_notification", false);
    }

    private static boolean canSetPushAudio(Context context){
        return getSharedPreferences(context).getBoolean("key_push_audio_enable",false);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Both flags are read from a private preferences file named after the package with the
        // suffix _float.
        return context.getSharedPreferences(context.getPackageName() + "_float", Context.MODE_PRIVATE);
    }

}
