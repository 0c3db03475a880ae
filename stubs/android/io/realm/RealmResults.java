/*
 * Stand-in for Realm's io.realm.RealmResults (see Realm.java): the rows a query found, in the
 * order they were stored.
 */
package io.realm;

import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends java.util.ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Comparator<E> byField = Comparator.comparing(row -> (Comparable) Realm.fieldValue(row, fieldName));
        sorted.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return sorted;
    }

    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }
}
