// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: marks the
// String constant that holds a table's name.
package pl.selvin.android.syncframework.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableName {
}
