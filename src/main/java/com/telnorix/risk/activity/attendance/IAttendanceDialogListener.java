package com.telnorix.risk.activity.attendance;

/**
 * Callback that receives the absence reason picked in AbsentReasonDialog, as "reason" or
 * "reason,detail".
 */
public interface IAttendanceDialogListener {
	void refreshList(String reason);
}
