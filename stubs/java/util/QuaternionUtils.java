// Stand-in for the AR framework's sorted unique list: like UniqueList, plus adding in ascending order of a float value.
package util;

import java.util.ArrayList;

public class QuaternionUtils<T> extends UniqueList<T> {
    private final ArrayList<Float> values = new ArrayList<Float>();

    @Override
    public boolean insert(int index, T item) {
        if (!super.insert(index, item)) return false;
        values.add(index, Float.NaN);
        return true;
    }

    @Override
    protected void removeAt(int index) {
        super.removeAt(index);
        values.remove(index);
    }

    /** Inserts before the first element with a larger value. */
    public boolean addSorted(T item, float value) {
        int index = 0;
        while (index < values.size() && !(values.get(index) > value)) index++;
        if (!insert(index, item)) return false;
        values.set(index, value);
        return true;
    }
}
