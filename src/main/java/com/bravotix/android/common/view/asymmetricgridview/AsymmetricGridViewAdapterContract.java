/*
 * Contract for a grid adapter whose state can be saved, restored, and re-flowed into rows.
 */
package com.bravotix.android.common.view.asymmetricgridview;

import android.os.Parcelable;

public interface AsymmetricGridViewAdapterContract {
    void restoreState(Parcelable state);

    Parcelable saveState();

    void recalculateItemsPerRow();
}
