/*
 * Screen for binding, viewing and unbinding one bank card for the current user, identified by the
 * pkey from UserInfo. On creation it asks the QueryBankCard service for a stored card. If one is
 * found, the fields are filled and locked, and the unbind control replaces the submit button.
 * Otherwise the user enters a name and a card number and picks a bank. The card number field
 * regroups digits in fours as the user types and fills in the bank from the first six digits.
 * Submitting sends the details to NewBankCardService. Unbinding asks for confirmation and then
 * calls DeleteBankCard, which clears and unlocks the form again.
 */
package com.telnorix.risk.activity.aqb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.BankInfo;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardActivity extends BaseActivity{

	@ViewInject(R.id.bankcard_name)
	private EditText bankcard_name;
	@ViewInject(R.id.bankcard_cardno)
	private EditText bankcard_cardno;
	@ViewInject(R.id.bankcard_bank)
	private TextView bankcard_bank;
	/**
	 * Unbind control; each result handler shows either it or bankcard_ok and hides the other, so
	 * the two swap as a pair.
	 */
	@ViewInject(R.id.bankcard_cancle)
	private RelativeLayout bankcard_cancle;
	@ViewInject(R.id.bankcard_ok)
	private Button bankcard_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_bankcard, "银行卡");
		showPage();
		getData();
		bankcard_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				insertBankCard();
			}
		});
		bankcard_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toDel();
			}
		});
		bankcard_bank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectbank(MyCardActivity.this);
			}
		});
		bankCardNumAddSpace();
	}
	
	@Override
	protected void retryLoading() {
	}
	
	//银行卡号每四位加一个空格，输入满六位时识别开户行
	private void bankCardNumAddSpace() {
		// The watcher's fields carry state across its three callbacks for one edit: the old length
		// and space count from before, the new text in buffer, and whether to regroup.
		bankcard_cardno.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;
			// Set in onTextChanged and cleared at the end of afterTextChanged; it also stops the
			// watcher's own setText call from triggering another regroup.
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			// Spaces present before the edit; compared with the spaces inserted afterwards to move
			// the cursor past new spaces.
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Regrouping is needed only when the length changed and there are at least four
				// characters; while isChanged is still true (the nested call from setText), the
				// else branch just resets it.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged){
					isChanged = true;
					// Six digits already grouped read as "dddd dd", 7 characters, so the bank is
					// looked up from the first six digits; dropping back to 6 characters clears
					// the bank name.
					if (s.length() == 7){
						String card = s.toString().replace(" ", "");
						bankcard_bank.setText(BankInfo.getNameOfBank(card.toCharArray(), 0));
					}else if (s.length() == 6){
						bankcard_bank.setText("");
					}
				}
				else
					isChanged = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						konggeNumberB++;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = bankcard_cardno.getSelectionEnd();
					int index = 0;
					// Remove all spaces so the digits can be regrouped from scratch.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ')
							buffer.deleteCharAt(index);
						else
							index++;
					}

					index = 0;
					int konggeNumberC = 0;
					// Because each insert lengthens the buffer, spaces land at positions 4, 9, 14
					// and 19, e.g. "62220212" becomes "6222 0212"; the loop stops at the buffer's
					// end, so no trailing space is added.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Example: typing the fifth digit of "6222" gives one space after versus none
					// before, so the cursor moves right by one to stay after the new digit.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText runs this watcher again synchronously; the nested onTextChanged sees
					// isChanged true and only resets it, so no further regrouping happens.
					bankcard_cardno.setText(str);
					Editable etable = bankcard_cardno.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}
	
	public void selectbank(Activity context){
    	Context dialogContext = new ContextThemeWrapper(context,android.R.style.Theme_Holo_Light_NoActionBar);
		String[] choiceItems  = {"中国工商银行","中国农业银行","中国银行","中国建设银行","交通银行","招商银行","邮政储蓄"};  
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choiceItems);
		AlertDialog.Builder build = new AlertDialog.Builder(dialogContext);
		build.setTitle("选择银行");
		// No item is preselected (-1); a pick replaces any bank name filled in from the card
		// number.
		build.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				bankcard_bank.setText(choiceItems[which]);
			}
		});
		
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		build.create().show();
	}
	
	protected void insertBankCard(){
		String name = bankcard_name.getText().toString();
		String bank = bankcard_bank.getText().toString();
		String cardnumber = bankcard_cardno.getText().toString();
		
		// Checks run in form order and stop at the first blank field, showing one toast per tap.
		if(StringUtils.isBlank(name)){
			showToast("请输入姓名");
		}else if(StringUtils.isBlank(cardnumber)){
			showToast("请输入银行卡号");
		}else if(StringUtils.isBlank(bank)){
			showToast("请选择开户行");
		}else{
			JSONArray array = new JSONArray();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pkey", new UserInfo(this).getPkey());
				jsonObject.put("name", name);
				jsonObject.put("bank", bank);
				// Spaces added for display are removed so the service receives digits only.
				jsonObject.put("cardnumber", cardnumber.replace(" ", ""));
				array.put(jsonObject);
			} catch (JSONException e) {
			}
			new AsyncTaskUtils(this,1) {
				@Override
				public void getResult(JSONArray array) {
					if(array!=null && array.length()>0){
						// A first element of 1 means the card was stored; the form is then locked
						// just as for a card loaded by getData.
						if(1 == array.optInt(0)){
							bankcard_name.setEnabled(false);
							bankcard_cardno.setEnabled(false);
							bankcard_ok.setVisibility(View.GONE);
							bankcard_cancle.setVisibility(View.VISIBLE);
						}	
					}
				}
			}.execute("com.telnorix.teacher.aqb.NewBankCardService",array.toString());
		}
	}
	
	private void getData() {
		new AsyncTaskUtils(this,1) {
			@Override
			public void getResult(JSONArray array) {
				// A non-empty result fills and locks the stored card; null is treated as a network
				// failure and closes the screen; an empty array leaves the form editable for a new
				// card.
				if(array!=null && array.length()>0){
					JSONObject jsonObject = array.optJSONObject(0);
					bankcard_name.setText(jsonObject.optString("USERNAME"));
					bankcard_name.setEnabled(false);
					bankcard_cardno.setText(jsonObject.optString("CARDNUMBER"));
					bankcard_cardno.setEnabled(false);
					bankcard_bank.setText(jsonObject.optString("BANK"));
					bankcard_cancle.setVisibility(View.VISIBLE);
					bankcard_ok.setVisibility(View.GONE);
				}else if(array==null){
					showToast("网络异常，请稍后再试");
					finish();
				}
			}
		}.execute("com.telnorix.teacher.aqb.QueryBankCard",new JSONArray().put(new UserInfo(this).getPkey()).toString());
	}
	
	private void toDel() {
		// Unbinding happens only after the user confirms; cancel just closes the dialog.
		new AlertDialog.Builder(this)
		.setMessage("您确定要解除绑定该银行卡吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delBankCard();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.show();
	}
	
	private void delBankCard() {
		new AsyncTaskUtils(this,1) {
			@Override
			public void getResult(JSONArray array) {
				if(array!=null && array.length()>0){
					// On a result of 1, all fields are cleared and re-enabled, and submit replaces
					// unbind so a new card can be entered.
					if(1 == array.optInt(0)){
						bankcard_name.setText("");
						bankcard_name.setEnabled(true);
						bankcard_cardno.setText("");
						bankcard_cardno.setEnabled(true);
						bankcard_bank.setText("");
						bankcard_ok.setVisibility(View.VISIBLE);
						bankcard_cancle.setVisibility(View.GONE);
					}	
				}
			}
		}.execute("com.telnorix.teacher.aqb.DeleteBankCard",new JSONArray().put(new UserInfo(this).getPkey()).toString());
	}
}
