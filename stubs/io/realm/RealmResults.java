/*
 * Stand-in for Realm's RealmResults (see Realm in this folder). The results are live: after a
 * write, they run their query again, so they show later inserts and deletes.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Comparator<E> order;
    private List<E> results;
    private long version = -1;

    /** With no sort field, the results keep insertion order. */
    @SuppressWarnings("unchecked")
    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.query = query;
        if (sortField == null) {
            this.order = null;
            return;
        }
        Comparator<E> ascending = Comparator.comparing(e -> (Comparable<Object>) Realm.get(sortField, e),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        this.order = sortOrder == Sort.ASCENDING ? ascending : ascending.reversed();
    }

    private synchronized List<E> results() {
        synchronized (Realm.store) {
            if (version != Realm.version) {
                results = query.find();
                if (order != null) results.sort(order);
                version = Realm.version;
            }
            return results;
        }
    }

    /** Removes every object of these results from the store. */
    public boolean deleteAllFromRealm() {
        synchronized (Realm.store) {
            List<E> found = results();
            for (E object : found) Realm.objects(object.getClass()).remove(object);
            Realm.version++;
            return !found.isEmpty();
        }
    }

    @Override
    public E get(int location) {
        return results().get(location);
    }

    @Override
    public int size() {
        return results().size();
    }
}
