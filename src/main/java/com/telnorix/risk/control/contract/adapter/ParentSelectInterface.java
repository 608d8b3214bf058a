/*
 * Callback contract for reporting a radio button's checked state at a list position.
 */
package com.telnorix.risk.control.contract.adapter;

public interface ParentSelectInterface {
    public void mRadioButtonClick(int position, boolean isChecked);
}
