/*
 * Shows a fixed array on a wheel: the count is the array length, each item is its toString() text,
 * and getMaximumLength is the longest such text.
 */
package com.huawei.gateway.ui.view;

/**
 * A WheelAdapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    /** Null outside 0..count-1. */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Walks every item on each call; an empty array gives 0.
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
