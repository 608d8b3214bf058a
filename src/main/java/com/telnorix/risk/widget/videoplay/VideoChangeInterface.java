package com.telnorix.risk.widget.videoplay;

/**
 * Callback contract with two methods: one hides, one shows.
 */
public interface VideoChangeInterface {

	public void  setGone();

	public void  setVisible();

}
