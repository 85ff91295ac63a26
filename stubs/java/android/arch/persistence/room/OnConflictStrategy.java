// Replaces android.arch.persistence.room.OnConflictStrategy: what an insert does when the row already exists
package android.arch.persistence.room;

public @interface OnConflictStrategy {
    /** INSERT OR REPLACE: the old row is deleted and the new one inserted. */
    int REPLACE = 1;
}
