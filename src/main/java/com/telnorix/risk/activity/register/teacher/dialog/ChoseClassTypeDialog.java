/*
 * Lists a fixed set of class types. When one is tapped, it opens a new AddClassDialog for that
 * type and closes itself. setOrgid must be called before a type is chosen, because the org id is
 * copied into the add-class dialog at tap time. The listener given here is passed straight
 * through, so the added class is reported to it.
 */
package com.telnorix.risk.activity.register.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.register.teacher.IPriorityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseClassTypeDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Context mContext;
	private IPriorityListener mListener;
	
	private AddClassDialog dialogAddClass;
	private ListView lstClassType;
	
	private String mOrgID;
	
	public ChoseClassTypeDialog(Context context,IPriorityListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_choseclasstype);
		mContext = context;
		mListener = listener;
		init();
	}

	private void init() {
		lstClassType = (ListView) findViewById(R.id.choseclasstype_lstClassType);
		
		// Each map's "typeid" and "typename" values fill the two text views of a row, matched in
		// key order.
		SimpleAdapter adapter = new SimpleAdapter(mContext, getData(),
				R.layout.lstchosetype_item, new String[] { "typeid", "typename" }, new int[] {
						R.id.classtype_tvItemID, R.id.classtype_tvItemName });

		lstClassType.setAdapter(adapter);

		// 添加点击事件
		lstClassType.setOnItemClickListener(this);
	}
	
	public void setOrgid(String orgid){
		this.mOrgID = orgid;
	}

	// 填充班级类型数据
	private List<Map<String, String>> getData() {
		// Builds five entries with typeid "0" through "4". The chosen typeid string is what
		// AddClassDialog sends to the server as the class type.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("typeid", "0");
		map.put("typename", "托班");
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("typeid", "1");
		map1.put("typename", "小班");
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("typeid", "2");
		map2.put("typename", "中班");
		list.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("typeid", "3");
		map3.put("typename", "大班");
		list.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("typeid", "4");
		map4.put("typename", "学前班");
		list.add(map4);

		return list;
	}

	/****
	 * 选中之后处理事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A fresh AddClassDialog is made per tap, so a name typed into an earlier one does not
		// carry over.
		dialogAddClass = new AddClassDialog(mContext,mListener);
		
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
		String typeid = map.get("typeid");
		
		dialogAddClass.setInfo(mOrgID,typeid);
		dialogAddClass.show();
		
		dismiss();
	}
}
