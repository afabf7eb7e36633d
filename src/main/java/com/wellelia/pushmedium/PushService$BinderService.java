package com.wellelia.pushmedium;

import android.util.Log;

import com.wellelia.binder.JNTServiceBinder;

public class PushService$BinderService extends JNTServiceBinder.Stub {

    private PushService service;

    public PushService$BinderService(PushService service) {
        this.service = service;
    }

    @Override
    public void ClosePushChannel(String appID) {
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
            value = appVerifier.getStatus(appID.toLowerCase());
        } else {
            Log.e(service.logTag, "-bad form applicationID for operation-");
        }
        return value;
    }

    @Override
    public String getClientToken() {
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

    public void getOfflineMsg(String appID) {
        if (appID != null && appID.getBytes().length == 16) {
            AppVerifier appVerifier = new AppVerifier(service.context);
            boolean stateValue = appVerifier.getStatus(appID.toLowerCase());
            if (stateValue) {
                PushClient pushClient = PushClient.getInstance(service.context);
                MessageFactory factory = new MessageFactory(service.context);
                pushClient.enqueueWrite(factory.buildTokenPacket(appID.toLowerCase()));
            } else if (!stateValue) {
                Log.e(service.logTag, "-already cloesed your pushchannel, open it and try again-");
            }
        } else {
            Log.e(service.logTag, "-bad form applicationID for operation-");
        }
    }

}
