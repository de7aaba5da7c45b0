// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: marks a
// String constant as a column (its value is the column name). nullable = false makes it NOT NULL.
package pl.selvin.android.syncframework.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.selvin.android.syncframework.ColumnType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean nullable() default true;

    ColumnType type();
}
