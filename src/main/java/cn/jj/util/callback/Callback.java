/*
 * Declares one no-argument action that returns nothing.
 */
package cn.jj.util.callback;

public interface Callback {
    public void run();
}
