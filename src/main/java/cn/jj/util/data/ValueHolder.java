/*
 * A mutable box holding one value of type T, null until it is set.
 */
package cn.jj.util.data;

public class ValueHolder<T> {
    protected T value = null;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }
}
