package com.telnorix.risk.activity.safetip;

import android.app.Activity;

/****
 * 
 * <p>Description: 安全提示列表</p>
 *
 ****/
public class SafeTipListActivity extends Activity {
}
