package com.telnorix.risk.activity.hiddendanger;

public interface IHiddenRectifyListener {
    /**
     * Carries the chosen hazard type's id and name back to the listener.
     */
    void refresh(String htid,String htname);
}
