package com.telnorix.risk.control.areawheel.widget;

/**
* The listener interface for receiving onWheelChanged events.
*/
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
