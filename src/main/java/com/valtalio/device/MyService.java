/*
 * Foreground service that holds a proxy session. changeIp either reuses the current card and
 * fetches a new IP on a fresh thread, or first requests a card through fetchCard and CardCallback.
 * Once a card arrives, ConversationPoller polls the server on the worker HandlerThread, and this
 * package's callbacks write into the package-private fields and report to the bound UI through
 * uiHandler message codes. stopAndRelease halts polling and closes the proxy on another thread.
 * releaseIp also releases the card on the server, and ReleaseCallback then stops the service.
 */
package com.valtalio.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valtalio.device.net.Api;
import com.valtalio.device.net.CardInfo;
import com.valtalio.device.net.HttpUtil;
import com.valtalio.device.net.ResInfo;
import com.valtalio.device.ui.MainActivity;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.LogUtil;
import com.valtalio.device.util.PrefsUtil;
import com.valtalio.device.util.WifiReceiver;
import com.stip.R;

import java.util.Map;

public class MyService extends Service implements WifiReceiver.WifiStateListener{
    private final static int ZXZY_MODE_DEFAULT = 0;
    private final static int DEFAULT_CHAT_INTERVAL = 6000;

    /**
     * The order fields and serialNo come from changeIp, and cardName and cardPassword come from
     * CardCallback; the password stays encrypted until GetIpTask decrypts it. A non-empty
     * cardPassword is one condition for changeIp to skip fetching a card.
     */
    String orderName,orderPassword,orderLabel, cardName, cardPassword, serialNo = "";

    /**
     * zxzyMode and ipFormat are set from the card; reqInterval is the poll delay in milliseconds,
     * replaced by each successful poll response.
     */
    int zxzyMode = ZXZY_MODE_DEFAULT, ipFormat ,reqInterval = DEFAULT_CHAT_INTERVAL;

    /**
     * It is read by ConversationPoller on the worker thread and written from other threads. It
     * starts true, CardCallback sets it true, and stopAndRelease sets it false, which blocks
     * fetchIp and ends polling.
     */
    volatile boolean connected = true;
    /**
     * connectionLost is set by a failed poll and cleared by the next response; initialized makes
     * the first of the three network callbacks only set it and return.
     */
    boolean connectionLost,initialized;

    NotificationManager notificationManager;
    RemoteViews notificationViews;
    Notification notification;

    private IntentFilter wifiFilter;
    private WifiReceiver wifiReceiver;
    Handler uiHandler;
    /**
     * A single poller instance, so removeCallbacks cancels exactly the runnable that was posted.
     */
    Runnable pollTask = new ConversationPoller(this);
    HandlerThread workerThread;
    Handler workerHandler;
    IBinder binder = new LocalBinder();
    /**
     * Time of the last permitted IP change, in milliseconds since the epoch; isRateLimited reads
     * and updates it, and onBind reloads it from prefs.
     */
    static long lastCheckTime = 0;


    private void cancelNotifications(){
        NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager!=null){
            notificationManager.cancelAll();
        }
    }

    /**
     * Each call starts a new thread running GetIpTask with the "com.stip" prefs; while
     * disconnected the UI gets message 1002 instead.
     */
    final void fetchIp(){
        if (!connected){
            sendMessage(Message.obtain(uiHandler,1002,"切换Ip失败..."));
            return;
        }
        new Thread(new GetIpTask(this,PrefsUtil.getInstance("com.stip"))).start();
    }

    /**
     * Posts the order credentials and device identity to get a card; CardCallback then stores the
     * card and starts fetchIp and polling.
     */
    final void fetchCard(){
        Map<String,String> args = Api.getArgs();
        args.put("serialno",serialNo);
        args.put("userid",PrefsUtil.getString("com.stip","key_user_id"));
        args.put("ordername",orderName);
        args.put("orderpsd",orderPassword);
        args.put("orderlabel",orderLabel);
        args.put("devicelabel","默认");
        args.put("devicemodel",DeviceInfo.getModel());
        args.put("uuid",DeviceInfo.getSerialNumber());
        args.put("iptype",PrefsUtil.getString("sp_name_app_settings","key_ip_type"));
        HttpUtil.post(Api.URL_GET_ONE_CARD,args,new CardCallback(this,CardInfo.class));
    }


    private void registerWifiReceiver() {
        // The filter and receiver are created once and reused on later registrations.
        if (wifiFilter == null) {

            wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        }
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver();
            wifiReceiver.setListener(this);
        }
        registerReceiver(wifiReceiver,wifiFilter);
    }


    /**
     * Acts when polling is connected or prefs still say the IP works, so a proxy left working from
     * an earlier session is also closed. It cancels the pending poll, marks the service
     * disconnected and closes the proxy on a new thread; when neither holds it does nothing.
     */
    final void stopAndRelease(){
        boolean ipIsWorking = PrefsUtil.getBoolean("com.stip","ip_is_working");
        if (this.connected || ipIsWorking){
            this.workerHandler.removeCallbacks(pollTask);
            this.connected = false;
            new Thread(new ReleaseIpTask(this)).start();
            return;
        }
    }

    private void unregisterWifiReceiver(){
        // Unregistering a receiver that is not registered throws IllegalArgumentException; any
        // exception here is ignored.
        try {
            unregisterReceiver(wifiReceiver);
        } catch (Exception e){
            /*no-op*/
        }
    }

    /**
     * Asks the server to reset the serial number; ResetCallback only logs the reply and posts an
     * empty 1002 to the UI.
     */
    void resetSerialNo(){
        String androidId = DeviceInfo.getSerialNumber();
        String urlReset = Api.getResetSerialnoUrl(serialNo,androidId);
        HttpUtil.request(urlReset,new ResetCallback(this,ResInfo.class));
    }

    /**
     * Removing first keeps only one pending poll; the first poll runs 3 seconds later.
     */
    void scheduleConversation() {
        workerHandler.removeCallbacks(pollTask);
        workerHandler.postDelayed(pollTask, 3000L);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Restores the last IP-change time from prefs, so the rate limit also applies to a newly
        // created service.
        lastCheckTime = PrefsUtil.getLong("com.stip","key_exist_app_timestamp@");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info("TEST","MyService onCreate");
        NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later, a service started with startForegroundService (see start) has to call
        // startForeground soon after starting.
        if (notificationManager!=null && Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("iproxy_channel_string", "iproxy_channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "iproxy_channel_string").build();
            startForeground(1,notification);
        }
        // Polling runs on this dedicated looper thread, which onDestroy quits.
        workerThread = new HandlerThread("iproxy_thread");
        workerThread.start();
        workerHandler = new Handler(this.workerThread.getLooper());
        registerWifiReceiver();
        // connected is still at its initial true here, so for a logged-in user this always cancels
        // polling, closes the proxy and leaves the service disconnected until a card arrives.
        boolean isLogin = PrefsUtil.getBoolean("com.stip","key_is_login");
        if (isLogin){
            stopAndRelease();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("TEST","MyService onDestroy");
        // The proxy is released and notifications are cancelled before the worker thread is quit.
        stopAndRelease();
        unregisterWifiReceiver();
        cancelNotifications();
        workerThread.quit();
    }


    /**
     * Builds a new notification on each call with the same id, 199201, so it replaces the previous
     * one; tapping it opens MainActivity in a new task with serialNo as an extra.
     */
    final void showNotification(String title,String text) {
        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "iproxy_channel_string");

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("serialno", this.serialNo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            notificationViews = new RemoteViews(getPackageName(), R.layout.layout_notifycation);
            mBuilder.setSmallIcon(R.drawable.ic_stat_ip);
            mBuilder.setCustomContentView(notificationViews);
            notification = mBuilder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            mBuilder.setDefaults(notification.defaults);
            notificationViews.setTextViewText(R.id.id_notify_ip, ""+title);
            notificationViews.setTextViewText(R.id.id_notify_extras_text, ""+text);
            notificationManager.notify( 199201, notification);
        }
    }


    @Override
    public void onWifiConnected() {
        // The first network callback after the service starts only marks it as initialized, so the
        // initial network state does not trigger a reconnect.
        if( initialized == false ){
            initialized = true;
            return;
        }
        boolean isAutoReconn = PrefsUtil.getBoolean("sp_name_app_settings", "key_auto_reconn" );
        boolean ipIsWorking = PrefsUtil.getBoolean("com.stip", "ip_is_working");
        if( isAutoReconn == true && ipIsWorking == true ){
            // Reconnects only when auto-reconnect is on and prefs mark the IP as working.
            reconnect();
            return;
        }
    }

    /**
     * Resets the serial number; ReconnectCallback then fetches a new IP on status 200, or a new
     * card on any status other than 500.
     */
    void reconnect(){
        String androidId = DeviceInfo.getSerialNumber();
        String urlReset = Api.getResetSerialnoUrl(serialNo,androidId);
        HttpUtil.request(urlReset,new ReconnectCallback(this,ResInfo.class));
    }

    @Override
    public void onMobileConnected() {
        if ( initialized == false ){
            initialized = true;
            return;
        }
    }

    @Override
    public void onDisconnected() {
        if ( initialized == false ){
            initialized = true;
            return;
        }
        // Only reports the lost network to the UI as 1004; polling and the proxy are not stopped
        // here.
        if(uiHandler != null){
            uiHandler.sendMessage(Message.obtain(uiHandler,1004,"请检查网络"));
        }
    }

    public void setUiHandler(Handler handler){
        uiHandler = handler;
    }

    /**
     * From Android O on, the service is started with startForegroundService, and the
     * startForeground call in onCreate matches it.
     */
    public static void start(Context ctx){
        Intent intent = new Intent(ctx , MyService.class);
        intent.setAction("com.stip.myservice");

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            ctx.startForegroundService(intent);
        }else {
            ctx.startService(intent);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return Service.START_STICKY;
    }

    /**
     * Reports an IP change outcome to the server; UrlIpCallback ignores the reply.
     */
    void requestIpUrl(String code,String msg){
        String ipUrl = Api.getUrlIp(serialNo,code ,msg);
        HttpUtil.request(ipUrl,new UrlIpCallback(this,ResInfo.class));
    }

    /**
     * Stores the order credentials and serial number, then, unless forced, refuses calls within
     * 10.5 seconds of the last permitted one; a forced call skips the check and leaves
     * lastCheckTime unchanged. It fetches only a new IP when a card password is held, prefs mark
     * the IP as working and the IP type has not changed; otherwise it requests a new card first.
     */
    public void changeIp(Context ctx, String name, String psd, String label ,String serialNo,boolean isCloseForce) {
        this.orderName = name;
        this.orderPassword = psd;
        this.orderLabel = label;
        this.serialNo = serialNo;
        // 切换ip频率控制
        boolean ipTypeChanged = PrefsUtil.getBoolean("sp_name_app_settings","key_ip_type_changed");
        boolean ipIsWorking = PrefsUtil.getBoolean("com.stip","ip_is_working");
        if (!isCloseForce && isRateLimited(10500L)){
            sendMessage(Message.obtain(uiHandler,1013,"切换IP中，请勿操作太快"));
            return;
        }
        boolean reuseCard = (!TextUtils.isEmpty(cardPassword) && ipIsWorking && !ipTypeChanged);
        if (reuseCard) {
            fetchIp();
        }else {
            fetchCard();
        }
    }

    public void releaseIp(String serialno){
        // Resets the stored change time to 0, so the value a later onBind loads never triggers the
        // rate limit.
        PrefsUtil.putLong("com.stip","key_exist_app_timestamp@",0L);
        stopAndRelease();
        sendMessage(Message.obtain(uiHandler,1002,"正在释放IP"));
        HttpUtil.request(Api.getReleaseCardUrl(serialno),new ReleaseCallback(this,ResInfo.class));
    }

    /**
     * Every UI message passes through here, and messages are dropped while no handler is set.
     */
    void sendMessage(Message msg){
        if (uiHandler!=null){
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true when the last permitted change was less than duration ms ago. For example, with
     * lastCheckTime 1000 and now 5000, delta is 4000, which is under 10500, so the call is limited
     * and lastCheckTime stays 1000. A delta of zero or below, as after the clock moves backwards,
     * is not limited.
     */
    private static boolean isRateLimited(long duration){
        long now = System.currentTimeMillis();
        long delta = (now - lastCheckTime);
        if (delta>0 && delta<duration){
            return true;
        }
        lastCheckTime = now;
        return false;
    }

    /**
     * Lets a client in the same process call the service directly after binding, for example to
     * set the UI handler.
     */
    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

}
