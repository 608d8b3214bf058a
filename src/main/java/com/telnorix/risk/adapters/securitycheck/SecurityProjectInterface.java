package com.telnorix.risk.adapters.securitycheck;

import android.view.View;

public abstract interface SecurityProjectInterface {
	public abstract void selectCheckResult(View v);
}
