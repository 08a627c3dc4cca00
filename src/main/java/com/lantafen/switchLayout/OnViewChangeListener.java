/*
 * A single-method callback that reports a view change as an int value.
 */
package com.lantafen.switchLayout;

public interface OnViewChangeListener
{
    void onViewChange(int view);
}
