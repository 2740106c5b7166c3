/*
 * Looks up the system hardware service once, when the class loads, through ServiceManager and
 * IHardwareService$Stub, and finds its setFlashlightEnabled(boolean) method. Everything is done by
 * reflection. invoke calls any Method and returns null when the call throws.
 */
package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

/** The system hardware service's flashlight switch, found by reflection; null where the device has none. */
public final class FlashController {
    public static Object hardwareService;
    public static Method setFlashMethod;

    static {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            Object service = Class.forName("android.os.IHardwareService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            setFlashMethod = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
            hardwareService = service;
        } catch (Throwable e) {
            hardwareService = null;
        }
    }

    /**
     * A void method and a failed call both give null, so a caller cannot tell them apart.
     */
    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
