// Stand-in for PermissionGen's @PermissionSuccess (kr.co.namee.permissiongen), under the package name the app imports.
package a.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface e {
    int requestCode();
}
