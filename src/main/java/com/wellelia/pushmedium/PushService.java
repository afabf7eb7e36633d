/*
 * Android service that starts the push client thread and tracks which packages are registered for
 * push. onCreate registers a screen-on receiver, prunes registrations of uninstalled packages and
 * starts a ServiceStarter thread, recorded in ThreadRegistry as "main". onStart handles NORMAL,
 * SYNC and REGISTRATION intents, and onBind hands out a BinderService for the open, close, status
 * and token calls. Registration state is spread over RegistrationStore, TagListStore and TagStore,
 * each looked up by package name with the string "NULL" meaning absent; changes are flagged
 * through TagSyncService and then the PushClient selector, when present, is woken. onDestroy stops
 * the client and ends the process.
 */
package com.wellelia.pushmedium;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.wellelia.binder.JNTServiceBinder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PushService extends Service {


    String logTag = "JNTPushService";

    Context context;

    /**
     * One receiver instance is registered in onCreate and unregistered in onDestroy, so the same
     * object must be used for both calls.
     */
    private StaticListener receiver = new StaticListener();

    // Drops registrations of packages that are no longer installed.
    private void cleanupUninstalledApps() {
        RegistrationStore store = new RegistrationStore(context);
        TagStore tagStore = new TagStore(context);
        List<ApplicationInfo> apps = this.getPackageManager().getInstalledApplications(0);
        ArrayList<String> packageNames = store.getPackageNames();
        ArrayList<String> installed = new ArrayList<String>();
        for (int i = 0; i < apps.size(); i++) {
            installed.add(apps.get(i).packageName);
        }
        // A registered package missing from the installed list is removed from RegistrationStore.
        // If TagStore has no entry for it yet, its application ID is first copied into TagStore
        // and enableDecre is set.
        for (int i = 0; i < packageNames.size(); i++) {
            if (!installed.contains(packageNames.get(i))){
                if ("NULL".equals(tagStore.getApplicationID(packageNames.get(i)))) {
                    String applicationID = store.getApplicationID(packageNames.get(i));
                    tagStore.add(applicationID, packageNames.get(i));
                    store.remove(applicationID);
                    TagSyncService syncService = new TagSyncService(context);
                    syncService.enableDecre();
                } else {
                    store.remove(store.getApplicationID(packageNames.get(i)));
                }
            }
        }
        // Also deletes JNTLog.txt from the root of external storage when that storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().toString();
            File f = new File(path + "/JNTLog.txt");
            if (f.exists()) {
                f.delete();
            }
        }
        System.gc();
    }

    /**
     * Returns true when any running service, asking for up to Integer.MAX_VALUE entries, has this
     * class's fully qualified name.
     */
    private boolean isServiceRunning() {
        ActivityManager manager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.wellelia.pushmedium.PushService".equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the shared PushClient as stopped and wakes its selector, if one exists, so that a
     * thread blocked in select returns and can see the flag.
     */
    private void notifyWakeup() {
        PushClient pushClient = PushClient.getInstance(context);
        pushClient.setStopped(true);
        if (PushClient.selector != null) {
            PushClient.selector.wakeup();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(logTag,"-bind success-");
        // Each bind returns a new BinderService tied to this service instance.
        return new BinderService(this);
    }

    @Override
    public void onCreate() {
        Log.d(logTag, "-pushservice init-");
        // context must be set before cleanupUninstalledApps, which builds its stores from it.
        context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, intentFilter);
        cleanupUninstalledApps();
        isServiceRunning();
        // Threads recorded earlier are cleared from the registry before this one is stored as
        // "main".
        Thread thread = new Thread(new ServiceStarter(this));
        thread.start();
        ThreadRegistry registry = ThreadRegistry.getInstance();
        registry.clearThreads();
        registry.putThread("main", thread);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyWakeup();
        unregisterReceiver(receiver);
        // Ends the whole process after the selector has been woken and the receiver removed.
        System.exit(0);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        context = this;
        if (intent != null) {
            // Reads the extra named "ServicePriovity", which is the key initWithApplicationID
            // writes. The value 100 that it sends is not above 100, so it does not trigger the
            // restart.
            int priority = intent.getIntExtra("ServicePriovity", 0);
            if (priority > 100) {
                // Stop now and restart with the same intent after five seconds
                Intent priorityIntent = (Intent) intent.clone();
                notifyWakeup();
                stopSelf();
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // FLAG_CANCEL_CURRENT replaces any pending restart with request code 0, so
                // repeated triggers leave only the latest one; ELAPSED_REALTIME_WAKEUP fires even
                // if the device is asleep.
                PendingIntent pi = PendingIntent.getService(context, 0, priorityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, pi);
            }
        }
        // The action branches run even when the restart branch above has fired.
        if (intent != null) {
            String action = intent.getAction();
            // NORMAL does nothing beyond getting the service started.
            if ("com.wellelia.pushservice.NORMAL".equals(action)) {
            } else if ("com.wellelia.pushservice.SYNC".equals(intent.getAction())) {
                PushClient pushClient = PushClient.getInstance(context);
                // A packet from buildAckPacket is queued only when the shared PushClient already
                // has a channel.
                if (PushClient.channel != null) {
                    MessageFactory factory = new MessageFactory(context);
                    ByteBuffer packet = factory.buildAckPacket();
                    pushClient.enqueueWrite(packet);
                    Log.d(logTag, "-sync-");
                }
            } else if ("com.wellelia.pushservice.REGISTRATION".equals(action)) {
                if (intent.getStringExtra("appID") != null) {
                    String appID = intent.getStringExtra("appID");
                    // The ID must decode to exactly 8 bytes; anything else is logged as malformed.
                    byte[] array = DeviceIdCodec.hexToBytes(appID);
                    if (array != null && array.length == 8) {
                        String packageName = intent.getStringExtra("packageName");
                        RegistrationStore store = new RegistrationStore(context);
                        // A package already in RegistrationStore is left unchanged. If it has
                        // neither a TagListStore nor a TagStore entry, it is added to TagListStore
                        // and enableIncre is set. If it has only a TagStore entry, that entry is
                        // dropped, with disableDecre once TagStore is empty, and the package goes
                        // straight into RegistrationStore without enableIncre.
                        if ("NULL".equals(store.getApplicationID(packageName))) {
                            TagListStore listStore = new TagListStore(context);
                            if ("NULL".equals(listStore.getApplicationID(packageName))) {
                                TagStore tagStore = new TagStore(context);
                                if ("NULL".equals(tagStore.getApplicationID(packageName))) {
                                    TagSyncService tagSyncService = new TagSyncService(context);
                                    listStore.add(appID, packageName);
                                    tagSyncService.enableIncre();
                                    if (PushClient.selector != null) {
                                        PushClient.selector.wakeup();
                                    }
                                    Log.d(logTag, "-pushservice registration for " + packageName + "-");
                                } else {
                                    tagStore.remove(appID);
                                    if (tagStore.getEntries().size() == 0) {
                                        TagSyncService syncService = new TagSyncService(context);
                                        syncService.disableDecre();
                                    }
                                    store.add(appID, packageName);
                                    Log.d(logTag, "-pushservice registration for " + packageName + "-");
                                }
                            } else {
                                // The package is already in TagListStore, so enableIncre is set
                                // again; any TagStore entry is dropped first, with disableDecre
                                // once TagStore is empty.
                                TagStore tagStore = new TagStore(context);
                                if ("NULL".equals(tagStore.getApplicationID(packageName))) {
                                    TagSyncService syncService = new TagSyncService(context);
                                    syncService.enableIncre();
                                    if (PushClient.selector != null) {
                                        PushClient.selector.wakeup();
                                    }
                                    Log.d(logTag, "-pushservice registration for " + packageName + "-");
                                } else {
                                    tagStore.remove(appID);
                                    TagSyncService syncService = new TagSyncService(context);
                                    if (tagStore.getEntries().size() == 0) {
                                        syncService.disableDecre();
                                    }
                                    syncService.enableIncre();
                                    if (PushClient.selector != null) {
                                        PushClient.selector.wakeup();
                                    }
                                    Log.d(logTag, "-pushservice registration for " + packageName + "-");
                                }
                            }
                        } else {
                            Log.d(logTag, "-already registed application-");
                        }
                    } else {
                        Log.e(logTag, "-bad form applicationID-");
                    }
                } else {
                    Log.e(logTag, "-registration without applicationID-");
                }

            }
        } else {
            Log.d(logTag, "-pushservice start-");
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public static class BinderService extends JNTServiceBinder.Stub {

        /**
         * Owning service, which supplies the context and log tag for every call.
         */
        private PushService service;

        public BinderService(PushService service) {
            this.service = service;
        }

        @Override
        public void ClosePushChannel(String appID) {
            // appID is accepted only when its default-charset encoding is 16 bytes; otherwise an
            // error is logged and no status is set.
            if (appID != null && appID.getBytes().length == 16) {
                AppVerifier appVerifier = new AppVerifier(service.context);
                appVerifier.setStatus(appID, false);
                Log.d(service.logTag, "-operation(close) success-");
            } else {
                Log.e(service.logTag, "-bad form applicationID for operation-");
            }
        }

        @Override
        public void OpenPushChannel(String appID) {
            if (appID != null && appID.getBytes().length == 16) {
                AppVerifier appVerifier = new AppVerifier(service.context);
                appVerifier.setStatus(appID, true);
                Log.d(service.logTag, "-operation(open) success-");
            } else {
                Log.e(service.logTag, "-bad form applicationID for operation-");
            }
        }

        @Override
        public boolean checkPushStatus(String appID) {
            boolean value = false;
            if (appID != null && appID.getBytes().length == 16) {
                AppVerifier appVerifier = new AppVerifier(service.context);
                // Lowercases the ID before the lookup; a malformed ID returns false.
                value = appVerifier.getStatus(appID.toLowerCase());
            } else {
                Log.e(service.logTag, "-bad form applicationID for operation-");
            }
            return value;
        }

        @Override
        public String getClientToken() {
            // Returns the literal "NULL" when no token is stored or TokenStore throws
            // TokenUnavailableException. On success getToken is called twice.
            TokenStore tokenStore = TokenStore.getInstance(service.context);
            String value = "NULL";
            try {
                if("NULL".equals(tokenStore.getToken())) {
                    value = "NULL";
                } else {
                    Log.d(service.logTag, "-token available-");
                    value = tokenStore.getToken();
                }
            } catch (TokenUnavailableException e) {
            }
            return value;
        }

        /**
         * Not part of the Binder interface, so only in-process code holding a BinderService can
         * call it. It queues an offline request for the lowercased ID only when that ID's status
         * is open.
         */
        public void getOfflineMsg(String appID) {
            if (appID != null && appID.getBytes().length == 16) {
                AppVerifier appVerifier = new AppVerifier(service.context);
                boolean stateValue = appVerifier.getStatus(appID.toLowerCase());
                if (stateValue) {
                    PushClient pushClient = PushClient.getInstance(service.context);
                    MessageFactory factory = new MessageFactory(service.context);
                    pushClient.enqueueWrite(factory.buildOffline(appID.toLowerCase()));
                } else if (!stateValue) {
                    Log.e(service.logTag, "-already cloesed your pushchannel, open it and try again-");
                }
            } else {
                Log.e(service.logTag, "-bad form applicationID for operation-");
            }
        }

    }
}
