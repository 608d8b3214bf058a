package com.telnorix.risk.activity.attendance;

/**
 * Callback used to ask the list to reload after an attendance record with the given aid changes.
 */
public interface IAttendanceDialogListener {
	void refreshList(String aid);
}
