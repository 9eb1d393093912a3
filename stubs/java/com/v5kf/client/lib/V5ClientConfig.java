// Stand-in for the V5 customer-service chat SDK's settings (not the real library): the setters only store values.
package com.v5kf.client.lib;

import android.content.Context;

public class V5ClientConfig {

    private static V5ClientConfig instance;

    private String deviceToken;
    private boolean showLog;
    private int logLevel;
    private String uid;
    private String nickname;
    private int gender;
    private String avatar;
    private boolean defaultServiceByWorker;

    public static synchronized V5ClientConfig getInstance(Context context) {
        if (instance == null) instance = new V5ClientConfig();
        return instance;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDefaultServiceByWorker(boolean defaultServiceByWorker) {
        this.defaultServiceByWorker = defaultServiceByWorker;
    }
}
