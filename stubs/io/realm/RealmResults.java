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

    @SuppressWarnings("unchecked")
    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.query = query;
        Comparator<E> ascending = Comparator.comparing(e -> (Comparable<Object>) Realm.get(sortField, e),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        this.order = sortOrder == Sort.ASCENDING ? ascending : ascending.reversed();
    }

    private synchronized List<E> results() {
        synchronized (Realm.store) {
            if (version != Realm.version) {
                results = query.find();
                results.sort(order);
                version = Realm.version;
            }
            return results;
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
