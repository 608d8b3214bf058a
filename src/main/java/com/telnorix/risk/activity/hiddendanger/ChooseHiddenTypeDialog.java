/*
 * Shows the hidden-danger types from a JSON array in a list, and passing the picked type's id and
 * name to a listener closes the dialog. A single button switches between showing a name field and
 * sending the typed name to HiddenHttpKit. On success, the first returned object is appended to
 * the array and the list is refilled in place. setType and setUserInfo have to be called before
 * the dialog is shown, because onCreate builds the list from the array and creates the HTTP helper
 * with the user info.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseHiddenTypeDialog extends Dialog
        implements View.OnClickListener{
    /**
     * Receives the chosen htid and htname before the dialog dismisses itself.
     */
    private IHiddenRectifyListener mListener;
    private Context mContext;
    private ListView mLstHiddenType;
    private Button mBtnUpdate;
    private EditText mEdTypeName;
    private String mHtName;
    private final int TYPE_ADD =1;
    private final int TYPE_OK =2;
    /**
     * Stays TYPE_ADD, with the name field visible, unless more than one type is known. In TYPE_OK
     * the field is hidden.
     */
    private int mFlag=TYPE_ADD;
    private JSONArray mTypes=null;
    private UserInfo mUserInfo=null;
    HiddenHttpKit mHiddenHttpkit;
    /**
     * The list behind the SimpleAdapter. getData refills this same instance, so
     * notifyDataSetChanged shows the new rows.
     */
    List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    public ChooseHiddenTypeDialog(Context context, IHiddenRectifyListener listener) {
        super(context );
        mContext=context;
        mListener=listener;
    }
    /**
     * A null array is ignored. Two or more types switch the dialog to list mode, while zero or one
     * leaves it in add mode with the field shown.
     */
    public void setType(JSONArray types){
        if(types!=null ){
            if(types.length()>1)mFlag=TYPE_OK;
            mTypes=types;
        }
    }
    public void setUserInfo(UserInfo userinfo){
        mUserInfo=userinfo;

    }
    public void init() {
        if(mFlag==TYPE_OK){
            mEdTypeName.setVisibility(View.GONE);
            mBtnUpdate.setText(R.string.hiddenrectify_add);
        }
        else{
            mEdTypeName.setVisibility(View.VISIBLE);
            mBtnUpdate.setText(R.string.hiddenrectify_ok);
        }
        mLstHiddenType.setAdapter(new SimpleAdapter(mContext, getData(mTypes),
                R.layout.lstchosetype_item, new String[] { "orgid", "htid","htname" },
                new int[] { 1, R.id.classtype_tvItemID,R.id.classtype_tvItemName }));
        mLstHiddenType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is one of the maps built by getData, keyed by lowercase names.
                Map<String, String> type = (Map<String, String>) parent.getItemAtPosition(position);
                String htid = type.get("htid");
                String htname = type.get("htname");
                mListener.refresh(htid, htname);
                dismiss();
            }
        });
    }


    /**
     * Clears mList and adds one map for each JSON element. An element missing HTNAME, HTID or
     * ORGID throws and is skipped after logging, so the list can be shorter than the array.
     */
    private List<Map<String, String>> getData(JSONArray jsonArray) {

        if(mList.size() >0){
            mList.clear();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try{
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("htname", jsonObject.getString("HTNAME"));
                map.put("htid", jsonObject.getString("HTID"));
                map.put("orgid", jsonObject.getString("ORGID"));
                mList.add(map);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return mList;
    }
    @Override
    public void onClick(View v) {
        // In add mode a click submits the name and switches to list mode. In list mode a click
        // shows the field again and switches back.
        switch(mFlag){
            case TYPE_ADD:
                mBtnUpdate.setText(R.string.hiddenrectify_add);
                mHtName=mEdTypeName.getText().toString();
                // The trimmed length check also rejects a name made only of spaces, and the dialog
                // then stays in add mode.
                if(mHtName.equals("")||mHtName.trim().length()==0){
                    Toast.makeText(mContext, R.string.hiddenrectify_addtypename, Toast.LENGTH_LONG).show();
                    break;
                }
                // The result arrives later through the callback set in onPrepareDialog, while the
                // field is hidden at once.
                mHiddenHttpkit.UpdateTypeDatas(mHtName);
                mEdTypeName.setText("");
                mEdTypeName.setVisibility(View.GONE);
                mFlag=TYPE_OK;

                break;
            case TYPE_OK:
                mBtnUpdate.setText(R.string.hiddenrectify_ok);
                mEdTypeName.setVisibility(View.VISIBLE);
                mFlag=TYPE_ADD;

                break;
        }
    }
    /**
     * Runs from onCreate after the views are bound, and mTypes must not be null here. The flag is
     * checked again before init applies it to the views.
     */
    public void onPrepareDialog() {
        if(mTypes.length()>1)mFlag=TYPE_OK;
        init();
        mHiddenHttpkit=new HiddenHttpKit(mUserInfo);
        mHiddenHttpkit.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack() {
            @Override
            public void hiddenHttpSucc(JSONArray jsonArray) {
                try{
                    // Only the first returned object is appended, and then the list is rebuilt
                    // from the whole array.
                    JSONObject jsonObject=jsonArray.getJSONObject(0);
                    mTypes.put(jsonObject);
                    getData(mTypes);
                    SimpleAdapter ad=(SimpleAdapter)mLstHiddenType.getAdapter();
                    ad.notifyDataSetChanged();
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void hiddenHttpFail(int errcode) {
                // Only the duplicate-name error is shown to the user, and other error codes are
                // ignored.
                if(errcode==HiddenHttpKit.REPEATE_ERROR){
                    Toast.makeText(mContext, R.string.hiddenrectify_repeat, Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hiddendanger_type);
        mLstHiddenType=(ListView)findViewById(R.id.lsthiddentype);
        mEdTypeName=(EditText)findViewById(R.id.edTypeName);
        mBtnUpdate=(Button)findViewById(R.id.btnAdd);
        mBtnUpdate.setOnClickListener(this);
        // Called last because init uses the list, field and button found above.
        onPrepareDialog();
    }
    /**
     * Sets the list's height to the summed measured row heights plus the dividers, times three.
     * For example, four 50 px rows with 2 px dividers give (200 + 6) * 3 = 618 px.
     */
    private void setListHeight(){
        ListAdapter listAdapter = mLstHiddenType.getAdapter();
        if(listAdapter!=null){
            int totalHeight = 0;
            View listItem=null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                listItem=listAdapter.getView(i, null, mLstHiddenType);
                listItem.measure(0,0);
                totalHeight+=listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = mLstHiddenType.getLayoutParams();
            params.height = (totalHeight + (mLstHiddenType.getDividerHeight() * (listAdapter.getCount() - 1)))*3;
            mLstHiddenType.setLayoutParams(params);
        }
    }
}
