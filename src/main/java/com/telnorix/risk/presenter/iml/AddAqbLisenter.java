package com.telnorix.risk.presenter.iml;

/**
 * Callback that receives an int value named oldaqb.
 */
public interface AddAqbLisenter {

    public void  aqb(int oldaqb);
}
