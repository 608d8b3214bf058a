/*
 * Builds new IcsLinearLayout instances from the stored Context with no attribute set, for any pool
 * that asks a PoolObjectFactory for objects.
 */
package com.bravotix.android.common.view.asymmetricgridview.widget;

import android.content.Context;

public class LinearLayoutPoolObjectFactory implements PoolObjectFactory<IcsLinearLayout> {

    private final Context context;

    public LinearLayoutPoolObjectFactory(Context context) {
        this.context = context;
    }

    @Override
    public IcsLinearLayout createObject() {
        return new IcsLinearLayout(context, null);
    }
}
