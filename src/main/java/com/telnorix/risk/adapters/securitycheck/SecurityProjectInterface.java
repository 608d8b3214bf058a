/*
 * Callback the adapter calls with the row view when a row is marked as a problem.
 */
package com.telnorix.risk.adapters.securitycheck;

import android.view.View;

public interface SecurityProjectInterface {
	public void selectCheckResult(View v);
}
