/*
 * Stand-in for Realm's io.realm.RealmQuery (see Realm.java): filters a table's rows on a field.
 */
package io.realm;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        rows.removeIf(row -> !Objects.equals(value, Realm.fieldValue(row, fieldName)));
        return this;
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> wanted = Arrays.asList(values);
        rows.removeIf(row -> !wanted.contains(Realm.fieldValue(row, fieldName)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
