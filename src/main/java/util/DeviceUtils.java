package util;

import android.app.Activity;
import android.os.Build;

import com.lorredex.core.PushApplication;

/**
 * The device maker, and the protected-apps alert that some makers need.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Asks the user to add the app to the protected apps, through the push client.
     */
    public static void ifHuaweiAlert(Activity activity, String deviceManufacturer) {
        ((PushApplication) activity.getApplication()).getPushClient().ifHuaweiAlert(activity);
    }
}
