package com.android.inputmethod.latin;

import com.android.inputmethod.latin.utils.IntList;

/**
 * This class holds gesture input data: x and y coordinates, pointer ids and times.
 */
public final class GestureBuffer {
    /**
     * The four lists run in parallel: entry i of each one describes the same point, so every
     * change must touch all four.
     */
    private final IntList xCoords;
    private final IntList yCoords;
    private final IntList ids;
    private final IntList times;
    /**
     * This is the initial capacity that truncateAll resets to, not the point count; getSize gives
     * that.
     */
    private final int size;

    public GestureBuffer(final int initialCapacity) {
        size = initialCapacity;
        xCoords = new IntList(initialCapacity);
        yCoords = new IntList(initialCapacity);
        ids = new IntList(initialCapacity);
        times = new IntList(initialCapacity);
    }

    public void truncateAll() {
        xCoords.reset(size);
        yCoords.reset(size);
        ids.reset(size);
        times.reset(size);
    }

    public void setLength(final int length) {
        xCoords.setLength(length);
        yCoords.setLength(length);
        ids.setLength(length);
        times.setLength(length);
    }

    public void addPoint(final int index, final int x, final int y, final int pointerId, final int time) {
        xCoords.addAt(index, x);
        yCoords.addAt(index, y);
        ids.addAt(index, pointerId);
        times.addAt(index, time);
    }

    public void insertPoints(final int pos, final IntList times, final IntList xCoords,
                             final IntList yCoords, final int start, final int count) {
        // A count of zero leaves all four lists untouched.
        if (count == 0) {
            return;
        }
        this.xCoords.appendRange(xCoords, start, count);
        this.yCoords.appendRange(yCoords, start, count);
        ids.fill(pos, ids.getLength(), count);
        this.times.appendRange(times, start, count);
    }

    public void append(final GestureBuffer gesture) {
        xCoords.append(gesture.xCoords);
        yCoords.append(gesture.yCoords);
        ids.append(gesture.ids);
        times.append(gesture.times);
    }

    /**
     * This relies on all four lists having the same length.
     */
    public int getSize() {
        return xCoords.getLength();
    }

    public void copyFrom(final GestureBuffer source) {
        xCoords.copy(source.xCoords);
        yCoords.copy(source.yCoords);
        ids.copy(source.ids);
        times.copy(source.times);
    }

    public int[] getXCoords() {
        return xCoords.toArray();
    }

    public int[] getYCoords() {
        return yCoords.toArray();
    }

    public int[] getIds() {
        return ids.toArray();
    }

    public int[] getTimes() {
        return times.toArray();
    }

    @Override
    public String toString() {
        return "size=" + getSize() + " id=" + ids + " time=" + times + " x=" + xCoords + " y=" + yCoords;
    }
}
