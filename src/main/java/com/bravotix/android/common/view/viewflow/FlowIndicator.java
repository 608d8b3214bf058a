/*
 * Indicator that tracks a ViewFlow: it receives the flow, its scroll offsets and its view
 * switches.
 */
package com.bravotix.android.common.view.viewflow;

/**
 * ViewFlow indicator
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
