/*
 * A dialog that picks an absence reason from a spinner and takes an optional detail text. It opens
 * pre-filled from a comma-joined reason string. On OK, it rejoins the two parts the same way and
 * passes them to the listener's refreshList.
 */
package com.telnorix.risk.activity.attendance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.utils.StringUtils;

/**
 * 缺勤登记详细原因对话框类
 */
public class AbsentReasonDialog extends Dialog implements android.view.View.OnClickListener {
    private Button btnCancel; // 取消按钮
    private Button btnOK; // 确定按钮
    private Context mContext; // 上下文环境
    private IAttendanceDialogListener mListener; // 对话框监听
    private String mReason; // 传进来的原因
    private Spinner spReason; // 原因下拉列表(包括事假和各种病假)
    private EditText etReason; // 详细原因编辑框

    /**
     * 构造方法
     * @param context 上下文
     * @param listener 对话框关闭时候的监听
     * @param reason 传进来的原因
     */
    public AbsentReasonDialog(Context context,IAttendanceDialogListener listener,String reason){
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_attendance_absent);
        this.mContext = context;
        this.mListener = listener;
        this.mReason = reason;
        this.init();
    }

    /**
     * 初始化方法
     */
    private void init(){
        this.spReason = (Spinner)this.findViewById(R.id.absent_spReason);
        this.etReason = (EditText)this.findViewById(R.id.absent_etReason);
        this.btnOK = (Button)this.findViewById(R.id.absent_btnOK);
        this.btnCancel = (Button)this.findViewById(R.id.absent_btnCancel);
        this.btnOK.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);
        // "A,B" selects the spinner entry equal to "A" and puts "B" in the detail box. Parts after
        // the second are ignored, and the spinner keeps its default when nothing matches. With
        // duplicate entries, the last match wins.
        if(this.mReason != null && !this.mReason.isEmpty()){
            String[] rs = this.mReason.split(",");
            String[] reasons = this.mContext.getResources().getStringArray(R.array.absent_reason);
            for(int i=0;i<reasons.length;i++){
                if(reasons[i].equals(rs[0])){
                    this.spReason.setSelection(i);
                }
            }
            if(rs.length > 1){
                etReason.setText(rs[1]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.absent_btnCancel: // 取消按钮
                this.dismiss();
                break;
            case R.id.absent_btnOK: // 确定按钮
                // An empty detail returns the spinner text alone. Otherwise, a non-empty result
                // from checkIllegalCharacter keeps the dialog open with a toast; with no offending
                // characters, spinner "X" and detail "cough" give "X,cough".
                String reason = this.spReason.getSelectedItem().toString();
                String detail = this.etReason.getText().toString().trim();
                if(!detail.isEmpty()){
                    String illegal = StringUtils.checkIllegalCharacter(detail);
                    if(!illegal.isEmpty()){
                        Toast.makeText(mContext, "详细原因包含非法字符" + illegal + "，请您重新输入。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    reason = reason + "," + detail;
                }
                this.mListener.refreshList(reason);
                this.dismiss();
                break;
        }
    }
}
