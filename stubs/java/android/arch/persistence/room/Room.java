// Replaces android.arch.persistence.room.Room: builds a database through the class generated beside its abstract class
package android.arch.persistence.room;

import android.content.Context;

public class Room {

    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        // The name is not checked here; the library throws IllegalArgumentException for a null or
        // blank name.
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
