// Replaces android.arch.persistence.room.Insert: marks a DAO method that inserts its entity, with what to do when the row already exists
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Insert {
    /**
     * The strategy is required here; the library defaults it to ABORT.
     */
    int onConflict();
}
