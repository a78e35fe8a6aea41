package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.LinkedList;
import java.util.List;

/**
 * The conversation's posts in list order, at most capacity of them. addLatest puts a page in
 * front of the first post and addEarlier after the last; when full, posts drop off the other end.
 */
public class TaskCache {

    private final int capacity;
    private final LinkedList<Object> items = new LinkedList<Object>();

    public TaskCache(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void addLatest(List<?> page) {
        if (page != null) {
            items.addAll(0, page);
            while (items.size() > capacity) {
                items.removeLast();
            }
        }
    }

    public synchronized void addEarlier(List<?> page) {
        if (page != null) {
            items.addAll(page);
            while (items.size() > capacity) {
                items.removeFirst();
            }
        }
    }

    public synchronized Object[] toArray() {
        return items.toArray();
    }

    public synchronized Object peekFirst() {
        return items.peekFirst();
    }

    public synchronized Object peekLast() {
        return items.peekLast();
    }

    public synchronized void clear() {
        items.clear();
    }
}
