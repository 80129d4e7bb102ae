/*
 * Stand-in for Realm's RealmObject (see Realm in this folder): the base class of stored objects.
 */
package io.realm;

public abstract class RealmObject {

    /** Removes this stored object from the store. */
    public final void deleteFromRealm() {
        synchronized (Realm.store) {
            Realm.objects(getClass()).remove(this);
            Realm.version++;
        }
    }
}
