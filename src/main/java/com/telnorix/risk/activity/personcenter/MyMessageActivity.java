/*
 * Lists the user's messages by category. initDate sends the pkey to the message service, and the
 * reply's first object holds one array per category under the keys "10", "11", "12", "13" and
 * "15". packageData shows one row per non-empty category with its first message's CONTENT and
 * TIME, and stores the whole array and a title on that row as tags. Tapping a row opens
 * MyMessageDetailActivity with those tags and the matching key as type. When it comes back with
 * code 110, the returned array replaces that category in the kept reply and packageData redraws
 * every row.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 *
 */
public class MyMessageActivity extends BaseActivity{
    @ViewInject(R.id.rl_mymessage_result)
    private RelativeLayout rl_mymessage_result;
    @ViewInject(R.id.tv_mymessage_result_content)
    private TextView tv_mymessage_result_content;
    @ViewInject(R.id.tv_mymessage_result_time)
    private TextView tv_mymessage_result_time;

    @ViewInject(R.id.rl_mymessage_bind)
    private RelativeLayout rl_mymessage_bind;
    @ViewInject(R.id.tv_mymessage_bind_content)
    private TextView tv_mymessage_bind_content;
    @ViewInject(R.id.tv_mymessage_bind_time)
    private TextView tv_mymessage_bind_time;

    @ViewInject(R.id.rl_mymessage_danger)
    private RelativeLayout rl_mymessage_danger;
    @ViewInject(R.id.tv_mymessage_danger_content)
    private TextView tv_mymessage_danger_content;
    @ViewInject(R.id.tv_mymessage_danger_time)
    private TextView tv_mymessage_danger_time;

    @ViewInject(R.id.rl_mymessage_attendance)
    private RelativeLayout rl_mymessage_attendance;
    @ViewInject(R.id.tv_mymessage_attendance_content)
    private TextView tv_mymessage_attendance_content;
    @ViewInject(R.id.tv_mymessage_attendance_time)
    private TextView tv_mymessage_attendance_time;
    @ViewInject(R.id.rl_mymessage_leave)
    private RelativeLayout rl_mymessage_leave;
    @ViewInject(R.id.tv_mymessage_leave_content)
    private TextView tv_mymessage_leave_content;
    @ViewInject(R.id.tv_mymessage_leave_time)
    private TextView tv_mymessage_leave_time;

    /**
     * Whole reply from the last request; onActivityResult edits its first object in place and
     * feeds it back to packageData, so it must be set before a detail screen returns.
     */
    private JSONArray jsonarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.activity_mymessage, "我的消息");
        initDate();
    }

    @Override
    protected void retryLoading() {
        // Reruns the same message request.
        initDate();
    }

    /**
     * 初始化消息请求
     */
    private void initDate() {
        JSONArray array = new JSONArray();
        // The service takes a JSON array whose only element is the pkey.
        array.put(new UserInfo(this).getPkey());
        AsyncTaskUtils mAsyncTaskUtils = new AsyncTaskUtils(this, 0) {

            @Override
            public void getResult(JSONArray result) {
                // Kept even when null or empty, but only a non-empty reply redraws, so an empty
                // reply leaves the rows as the layout defines them.
                jsonarray = result;
                if(result != null && result.length() > 0) {
                    packageData(result);
                }
            }
        };

        mAsyncTaskUtils.execute("com.telnorix.teacher.message.MyMessageService", array.toString());
    }

    /**
     * 根据请求过来的数据设置展示信息
     * @param array
     */
    private void packageData(JSONArray array) {
        // Only the first object of the reply is read; any further elements are ignored.
        JSONObject result = array.optJSONObject(0);
        /**考试结果*/
        JSONArray result_analyse = result.optJSONArray("10");
        /**亲子绑定**/
        JSONArray bind = result.optJSONArray("11");
        /**考勤提醒**/
        JSONArray attendance = result.optJSONArray("12");
        /**隐患提醒**/
        JSONArray hiddendanger = result.optJSONArray("13");
        /**请假结果**/
        JSONArray leave = result.optJSONArray("15");

        // "No data" is shown only when all five lists are missing or empty.
        if (bind == null || bind.length() == 0) {
            if (hiddendanger == null || hiddendanger.length() == 0) {
                if (leave == null || leave.length() == 0) {
                    if (result_analyse == null || result_analyse.length() == 0) {
                        if (attendance == null || attendance.length() == 0) {
                            showNoData();
                            return;
                        }
                    }
                }
            }
        }

        // Each block below follows one pattern: a non-empty array makes its row visible, tags it
        // with the array (tag_first) and a title (tag_second) and shows element 0; otherwise the
        // row is hidden, which also hides a row emptied after a detail screen returns.
        if (result_analyse != null && result_analyse.length() > 0) {
            rl_mymessage_result.setVisibility(View.VISIBLE);
            // ButtonClick reads these two tags, and a row only becomes visible, and so tappable,
            // once they are set here.
            rl_mymessage_result.setTag(R.id.tag_first, result_analyse);
            rl_mymessage_result.setTag(R.id.tag_second, "考试结果");
            // Element 0 is the one shown, e.g. an array of three results shows the first one's
            // CONTENT and TIME; optString gives "" for a missing key.
            tv_mymessage_result_content.setText(result_analyse.optJSONObject(0).optString("CONTENT"));
            tv_mymessage_result_time.setText(result_analyse.optJSONObject(0).optString("TIME"));
        } else {
            rl_mymessage_result.setVisibility(View.GONE);
        }

        if (bind != null && bind.length() > 0) {
            rl_mymessage_bind.setVisibility(View.VISIBLE);
            rl_mymessage_bind.setTag(R.id.tag_first, bind);
            rl_mymessage_bind.setTag(R.id.tag_second, "申请绑定");
            tv_mymessage_bind_content.setText(bind.optJSONObject(0).optString("CONTENT"));
            tv_mymessage_bind_time.setText(bind.optJSONObject(0).optString("TIME"));
        } else {
            rl_mymessage_bind.setVisibility(View.GONE);
        }

        if (attendance != null && attendance.length() > 0) {
            rl_mymessage_attendance.setVisibility(View.VISIBLE);
            rl_mymessage_attendance.setTag(R.id.tag_first, attendance);
            rl_mymessage_attendance.setTag(R.id.tag_second, "考勤提醒");
            tv_mymessage_attendance_content.setText(attendance.optJSONObject(0).optString("CONTENT"));
            tv_mymessage_attendance_time.setText(attendance.optJSONObject(0).optString("TIME"));
        } else {
            rl_mymessage_attendance.setVisibility(View.GONE);
        }

        if (hiddendanger != null && hiddendanger.length() > 0) {
            rl_mymessage_danger.setVisibility(View.VISIBLE);
            rl_mymessage_danger.setTag(R.id.tag_first, hiddendanger);
            rl_mymessage_danger.setTag(R.id.tag_second, "隐患通知");
            tv_mymessage_danger_content.setText(hiddendanger.optJSONObject(0).optString("CONTENT"));
            tv_mymessage_danger_time.setText(hiddendanger.optJSONObject(0).optString("TIME"));
        } else {
            rl_mymessage_danger.setVisibility(View.GONE);
        }
        
        if (leave != null && leave.length() > 0) {
        	rl_mymessage_leave.setVisibility(View.VISIBLE);
        	rl_mymessage_leave.setTag(R.id.tag_first, leave);
        	rl_mymessage_leave.setTag(R.id.tag_second, "请假提醒");
        	tv_mymessage_leave_content.setText(leave.optJSONObject(0).optString("CONTENT"));
        	tv_mymessage_leave_time.setText(leave.optJSONObject(0).optString("TIME"));
        } else {
        	rl_mymessage_leave.setVisibility(View.GONE);
        }
       
    }
    @OnClick({R.id.rl_mymessage_result,R.id.rl_mymessage_bind,R.id.rl_mymessage_danger,R.id.rl_mymessage_attendance,R.id.rl_mymessage_leave})
    public void ButtonClick(View view){
        // The cast and the tag lookup rely on packageData having tagged this row; the title
        // becomes the detail screen's title.
        String data = ((JSONArray)view.getTag(R.id.tag_first)).toString();
        String title = ((String)view.getTag(R.id.tag_second));
        Intent intent = new Intent(this,MyMessageDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", data);
        // The type equals the JSON key of the row's category, e.g. the danger row sends 13 for key
        // "13"; onActivityResult turns it back into that key.
        int type = 0;
        switch (view.getId()) {
            case R.id.rl_mymessage_result:
                type = 10;
                break;
            case R.id.rl_mymessage_bind:
                type = 11;
                break;
            case R.id.rl_mymessage_danger:
                type = 13;
                break;
            case R.id.rl_mymessage_attendance:
                type = 12;
                break;
            case R.id.rl_mymessage_leave:
                type = 15;
                break;
        }
        intent.putExtra("type",type);
        // Request code 110 is checked in onActivityResult together with the detail screen's result
        // code, which is also 110.
        startActivityForResult(intent, 110);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen sets result 110 only after at least one message was tapped and
        // removed; any other return leaves the rows as they are.
        if (requestCode == 110 && resultCode == 110) {
            try {
                JSONArray array = new JSONArray( data.getStringExtra("data"));
                // type + "" rebuilds the key, e.g. 11 becomes "11", and put replaces that
                // category's array in the kept reply.
                jsonarray.getJSONObject(0).put(data.getIntExtra("type",0)+"", array);
                // Redrawing hides the row if the returned array is empty, and shows the no-data
                // state when every category is now missing or empty.
                packageData(jsonarray);
            } catch (JSONException e) {
                // A malformed returned string is only logged; the rows keep their previous
                // contents.
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
