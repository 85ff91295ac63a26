// Replaces android.arch.persistence.room.RoomDatabase: base of a database class, opened on the framework's SQLiteOpenHelper
package android.arch.persistence.room;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class RoomDatabase {

    SQLiteOpenHelper mOpenHelper;

    /** Implemented by the generated class: the helper that creates and opens the named database file. */
    protected abstract SQLiteOpenHelper createOpenHelper(Context context, String name);

    public SQLiteOpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    public static class Builder<T extends RoomDatabase> {
        private final Context mContext;
        private final Class<T> mDatabaseClass;
        private final String mName;

        Builder(Context context, Class<T> klass, String name) {
            mContext = context;
            mDatabaseClass = klass;
            mName = name;
        }

        /** Creates the generated implementation, named after the database class with the suffix "_Impl". */
        public T build() {
            String implName = mDatabaseClass.getName() + "_Impl";
            T db;
            try {
                db = mDatabaseClass.cast(Class.forName(implName, true, mDatabaseClass.getClassLoader())
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            db.mOpenHelper = db.createOpenHelper(mContext, mName);
            return db;
        }
    }
}
