// Stand-in for the runtime-permission library PermissionGen (kr.co.namee.permissiongen.PermissionGen),
// kept under the package name the app imports. No registry serves it.
package a.a.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class d {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private d(Activity activity) {
        this.activity = activity;
    }

    public static d with(Activity activity) {
        return new d(activity);
    }

    public d addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public d permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks for the permissions not yet granted; with none missing the success method runs at once. */
    public void request() {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, e.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /** Runs the method marked {@link e} (all granted) or {@link c} (any denied) for the request code. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(activity, granted ? e.class : c.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method m : cls.getDeclaredMethods()) {
                Annotation a = m.getAnnotation(type);
                int code = a instanceof e ? ((e) a).requestCode() : a instanceof c ? ((c) a).requestCode() : -1;
                if (a != null && code == requestCode) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                    return;
                }
            }
        }
    }
}
