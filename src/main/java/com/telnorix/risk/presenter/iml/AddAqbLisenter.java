package com.telnorix.risk.presenter.iml;

/**
 * Callback that receives the 安Q coins a publish earned.
 */
public interface AddAqbLisenter {

    public void  aqb(int aqb);
}
