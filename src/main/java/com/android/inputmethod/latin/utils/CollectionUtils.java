package com.android.inputmethod.latin.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Factories for the collections the keyboard code uses.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    public static <E> LinkedList<E> newLinkedList() {
        return new LinkedList<>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<>();
    }

    public static <E> SparseArray<E> newSparseArray() {
        return new SparseArray<>();
    }

    public static <E> CopyOnWriteArrayList<E> newCopyOnWriteArrayList(final Collection<E> collection) {
        return new CopyOnWriteArrayList<>(collection);
    }

    /**
     * Copies the collection, in its iteration order, into a new list; null gives an empty list.
     */
    public static <E> ArrayList<E> toArrayList(final Collection<E> collection) {
        return collection == null ? new ArrayList<E>() : new ArrayList<>(collection);
    }
}
