// Stand-in for the AR framework's unique list: holds each object (by identity) at most once.
package util;

import java.util.ArrayList;

public class UniqueList<T> {
    public int size = 0;
    protected final ArrayList<T> items = new ArrayList<T>();

    protected int indexOf(T item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) return i;
        }
        return -1;
    }

    public boolean add(T item) {
        return insert(items.size(), item);
    }

    /** Inserts at the index (0..size); false if the object is already held or the index is out of range. */
    public boolean insert(int index, T item) {
        if (indexOf(item) >= 0 || index < 0 || index > items.size()) return false;
        items.add(index, item);
        size = items.size();
        return true;
    }

    public boolean remove(T item) {
        int i = indexOf(item);
        if (i < 0) return false;
        removeAt(i);
        return true;
    }

    protected void removeAt(int index) {
        items.remove(index);
        size = items.size();
    }

    public Object[] toArray() {
        return items.toArray();
    }
}
