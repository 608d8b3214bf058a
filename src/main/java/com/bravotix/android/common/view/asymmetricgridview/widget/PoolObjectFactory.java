/*
 * Factory interface through which a pool obtains View objects of type T.
 */
package com.bravotix.android.common.view.asymmetricgridview.widget;

import android.view.View;

public interface PoolObjectFactory<T extends View> {

    T createObject();

}
