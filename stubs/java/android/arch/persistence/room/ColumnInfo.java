// Replaces android.arch.persistence.room.ColumnInfo: names the table column a field is stored in
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ColumnInfo {
    // The name is required here; the library defaults it to the field's name.
    String name();
}
