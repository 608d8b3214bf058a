package com.telnorix.risk.activity.hiddendanger;

public interface IHiddenRectifyListener {
    /**
     * Carries a time and a gid back to the listener.
     */
    void refresh(String time,String gid);
}
