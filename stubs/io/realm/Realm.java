/*
 * Stand-in for the Realm 3/4 database API (io.realm), which runs only on Android devices. It keeps
 * the objects in memory for the life of the process, with real queries, sorting and deletes. Only
 * the members the app calls are here.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

/**
 * Keeps every stored object in the shared static map, so all instances see one store; each write
 * runs under that map's lock and bumps version, which RealmResults compare to know when to query
 * again.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The stored (managed) objects of each class, in insertion order. Guarded by itself. */
    static final Map<Class<?>, List<RealmObject>> store = new LinkedHashMap<>();
    /** Grows with each write, so live results know when to query again. */
    static long version;

    private static RealmConfiguration defaultConfiguration;
    private boolean closed;

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            // If execute throws, earlier writes stay and version is not bumped, whereas Realm
            // cancels the whole transaction.
            transaction.execute(this);
            version++;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Unlike Realm, which throws outside a write transaction and on a duplicate primary key, this
     * stub stores the copy anywhere and allows duplicates.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            E managed = copy(object);
            objects(object.getClass()).add(managed);
            version++;
            return managed;
        }
    }

    /** Updates the stored object with the same primary key, or stores a copy when there is none. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            Field key = primaryKey(object.getClass());
            for (RealmObject managed : objects(object.getClass())) {
                if (Objects.equals(get(key, managed), get(key, object))) {
                    copyFields(object, managed);
                    version++;
                    @SuppressWarnings("unchecked") E result = (E) managed;
                    return result;
                }
            }
            return copyToRealm(object);
        }
    }

    /** A detached copy: changing it changes nothing stored. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        synchronized (store) {
            return copy(object);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            objects(clazz).clear();
            version++;
        }
    }

    static List<RealmObject> objects(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static <E extends RealmObject> E copy(E object) {
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
