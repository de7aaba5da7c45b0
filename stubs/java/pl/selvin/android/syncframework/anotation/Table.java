// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: marks an
// interface as a synced table of the given scope, keyed by primaryKeys (column names).
package pl.selvin.android.syncframework.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String scope();

    String[] primaryKeys();

    boolean readonly() default false;
}
