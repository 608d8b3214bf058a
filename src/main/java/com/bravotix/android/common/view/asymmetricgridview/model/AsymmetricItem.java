/*
 * Grid item that can be parcelled and reports how many columns and rows it spans.
 */
package com.bravotix.android.common.view.asymmetricgridview.model;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {

    int getColumnSpan();

    int getRowSpan();

}
