/*
 * Single-method callback that receives one String value and returns nothing.
 */
package rhen.taxiandroid.ngui;

public interface StringCallback {
    void accept(String value);
}
