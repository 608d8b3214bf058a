package com.telnorix.risk.control.areawheel.widget;

/**
* The listener interface for receiving onWheelClicked events.
*/
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
