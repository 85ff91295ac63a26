// Replaces android.arch.persistence.room.Entity: marks a class whose objects are rows of the named table
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    /**
     * The table name is required here; the library defaults it to the class name.
     */
    String tableName();
}
