/*
 * Keeps objects in a list ordered by priority, highest at index 0, where the head is the one in
 * effect. push reports which object lost out and pop removes the head, returning the new head.
 */
package com.telderio.a1application.dialogs;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Stratum<T> {
    public interface Priority {
        /**
         * LOW and HIGH are the int extremes. Because an equal priority wins at the head, a HIGH
         * push always becomes the head. A LOW push lands below every entry with a priority above
         * LOW.
         */
        int LOW = Integer.MIN_VALUE;
        int NORMAL = 0;
        int HIGH = Integer.MAX_VALUE;
    }

    private class Node {
        Node(T value, int priority) {
            this.priority = priority;
            this.value = value;
        }

        int priority;
        T value;
    }

    private List<Node> list = new ArrayList<>();

    /**
     * @param newObject 要加入的对象
     * @param priority  新对象的优先级，高优先级覆盖低优先级，相同优先级的覆盖前面的
     * @return 被新对象覆盖的那一个；新对象优先级较低时返回新对象本身；原来没有对象时返回 null
     */
    @Nullable
    public T push(T newObject, int priority) {
        Node o = new Node(newObject, priority);
        int count = list.size();
        if (count <= 0) {
            list.add(o);
            return null;
        }
        Node first = list.get(0);
        if (first.priority <= priority) {//相等算新优先级高，前面那个废了
            list.add(0, o);
            return first.value;
        }
        // Otherwise the node goes after every entry whose priority is at least its own. For
        // example, with priorities [10,5,5,1], pushing 5 stops at index 3 and lands just before
        // the 1.
        int findLowerIndex = 1;
        for (int i = findLowerIndex; i < count; i++) {
            Node lo = list.get(i);
            if (lo.priority >= priority) {
                findLowerIndex = i + 1;
            } else {
                break;
            }
        }
        // findLowerIndex reaches count when every entry ranks at least as high as the new node, so
        // the node goes last.
        if (findLowerIndex >= count) {
            list.add(o);
        } else {
            list.add(findLowerIndex, o);
        }
        return newObject;
    }

    /**
     * @return 因为被新对象覆盖，而退出后应该显示的
     */
    @Nullable
    public T pop() {
        // An empty list is left as is, so pop on an empty stack returns null without throwing.
        if (!list.isEmpty()) {
            list.remove(0);
        }
        if (!list.isEmpty()) {
            Node first = list.get(0);
            return first.value;
        }
        return null;
    }
}
