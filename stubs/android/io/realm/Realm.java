/*
 * Stand-in for Realm's object store (io.realm). The real library is served only with a native core
 * built for Android devices and a Gradle bytecode step, neither of which runs on a host JVM. This
 * one keeps each RealmObject class's rows in memory for as long as the process runs, one row per
 * @PrimaryKey value, with just the calls this app makes.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    // The default Realm's tables, shared by every instance: class -> primary key -> row.
    private static final Map<Class<?>, Map<Object, RealmObject>> TABLES = new HashMap<>();

    private boolean closed;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public boolean isAutoRefresh() {
        return true;
    }

    // Rows are written as each call comes; the app uses the store from one thread.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (TABLES) {
            table(clazz).clear();
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (TABLES) {
            table(object.getClass()).put(primaryKey(object), object);
        }
        return object;
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (TABLES) {
            return new RealmQuery<>(new ArrayList<>((Collection<E>) (Collection<?>) table(clazz).values()));
        }
    }

    private static Map<Object, RealmObject> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
    }

    static Object fieldValue(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass().getName(), e);
        }
    }
}
