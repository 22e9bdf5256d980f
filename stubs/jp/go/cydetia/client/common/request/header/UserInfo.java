// Stand-in for the maker's client library request header: the user and device identity sent with server requests.
// The last one created is the one the requests use (getCurrent()).
package jp.go.cydetia.client.common.request.header;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class UserInfo {
    private static volatile UserInfo current;

    public boolean hasUuid;
    public String uuid;
    public String uuidSource;
    public String deviceId;
    public String osType;
    public String osVersion;
    public String model;
    public String appVersion;
    public String encodedParam;
    public String appCode;
    public String deviceNumber;
    public final Device device;

    /** The device the app runs on. */
    public static class Device {
        private final String id;

        Device(Context context) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            this.id = androidId == null ? "" : androidId;
        }

        public String getId() {
            return id;
        }
    }

    private UserInfo(Context context, String uuid, String uuidSource) {
        this.device = new Device(context);
        this.uuid = uuid;
        this.uuidSource = uuidSource;
        this.hasUuid = uuid != null;
    }

    /** A user without a stored UUID. */
    public static UserInfo create(Context context) {
        return create(context, null, null);
    }

    public static UserInfo create(Context context, String uuid, String uuidSource) {
        UserInfo info = new UserInfo(context, uuid, uuidSource);
        current = info;
        return info;
    }

    /** The identity sent with requests, or null before the first create(). */
    public static UserInfo getCurrent() {
        return current;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /** The stand-in's requests carry no organization. */
    public void setOrganization(String organization) {
    }
}
