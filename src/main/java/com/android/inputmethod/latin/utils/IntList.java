package com.android.inputmethod.latin.utils;

import java.util.Arrays;

/**
 * A resizable array of ints. Only the first getLength() entries are in use.
 */
public final class IntList {
    private int[] array;
    private int length;

    public IntList(final int capacity) {
        array = new int[capacity];
        length = 0;
    }

    /**
     * Empties the list and gives it a fresh buffer of the given capacity.
     */
    public void reset(final int capacity) {
        array = new int[capacity];
        length = 0;
    }

    public void setLength(final int newLength) {
        ensureCapacity(newLength);
        length = newLength;
    }

    /**
     * Sets the value at index, growing the list to index + 1 when it is shorter.
     */
    public void addAt(final int index, final int value) {
        ensureCapacity(index + 1);
        array[index] = value;
        if (length <= index) {
            length = index + 1;
        }
    }

    public void append(final IntList src) {
        appendRange(src, 0, src.length);
    }

    public void appendRange(final IntList src, final int start, final int count) {
        if (count <= 0) {
            return;
        }
        ensureCapacity(length + count);
        System.arraycopy(src.array, start, array, length, count);
        length += count;
    }

    /**
     * Writes value into [start, start + count), growing the list to cover that range.
     */
    public void fill(final int value, final int start, final int count) {
        if (count <= 0) {
            return;
        }
        ensureCapacity(start + count);
        Arrays.fill(array, start, start + count, value);
        if (length < start + count) {
            length = start + count;
        }
    }

    public void copy(final IntList src) {
        array = Arrays.copyOf(src.array, src.array.length);
        length = src.length;
    }

    public int getLength() {
        return length;
    }

    public int[] toArray() {
        return Arrays.copyOf(array, length);
    }

    private void ensureCapacity(final int capacity) {
        if (array.length < capacity) {
            array = Arrays.copyOf(array, Math.max(capacity, array.length * 2));
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
