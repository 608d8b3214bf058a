/*
 * Shows the signed-in user's personal-center page: a title bar with a notice icon, the user's
 * photo, name, org and class, an aqb value, and a set of rows that each open another screen.
 * onCreateView binds the annotated views, hands this fragment to a FragmentMePresenter as its
 * FragmentMeInterface and asks for the user's info by pkey. The same request runs again in
 * onResume. The data callback stores a new photo path in UserInfo, toggles the unread hint and
 * writes the aqb text, which the coin row later forwards to its screen.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.aqb.AnQCoinMainActivity;
import com.telnorix.risk.presenter.personcenter.FragmentMeInterface;
import com.telnorix.risk.presenter.personcenter.FragmentMePresenter;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

/**
 * 个人中心，我的Fragment
 *
 */
public class MeFragment extends Fragment implements FragmentMeInterface{

    @ViewInject(R.id.title_right)
    private ImageView noticeIcon;
    @ViewInject(R.id.title_righthint)
    private ImageView noticeHint;
    @ViewInject(R.id.me_text_score)
    private TextView aqbTextView;
    @ViewInject(R.id.me_kindsgarden)
    private RelativeLayout layout_kindsgarden;
    @ViewInject(R.id.me_text_kindsgarden)
    private TextView textView_kindsgarden;
    @ViewInject(R.id.me_image_teacher)
    private CircleImageView imageView_teacher;
    @ViewInject(R.id.me_text_teacher)
    private TextView textView_teacher;

    /**
     * Created in onCreateView with this fragment as its callback target; onResume uses it, so it
     * must exist before the fragment resumes.
     */
    private FragmentMePresenter presenter;
    /**
     * Read for pkey, org, class, sex and photo path; data writes a new photo path back into it
     * before displayPhoto reads it.
     */
    private UserInfo userinfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View fragment_mefragment_layout = inflater.inflate(R.layout.fragement_userinfo, null);
        // Must run before any annotated field is touched, since the lines below use noticeIcon,
        // textView_kindsgarden and textView_teacher.
        ViewUtils.inject(this, fragment_mefragment_layout);
        presenter = new FragmentMePresenter(this);
        userinfo = new UserInfo(getActivity());
        presenter.getInfo( userinfo.getPkey());
        //设置Title
        String titleContext = getResources().getString(R.string.userinfo);
        TextView tv_title = (TextView) fragment_mefragment_layout.findViewById(R.id.tv_title);
        tv_title.setText(titleContext);
        //设置图标
        noticeIcon.setImageResource(R.drawable.icon_notice);
        noticeIcon.setVisibility(View.VISIBLE);
        //隐藏返回按钮
        View layout_back = fragment_mefragment_layout.findViewById(R.id.title_back_layout);
        layout_back.setVisibility(View.GONE);
        // Joins the two stored values with one space, e.g. org "A" and class "B" show as "A B".
        textView_kindsgarden.setText(userinfo.getOrgname()+ " " +userinfo.getClassname());
        textView_teacher.setText(new UserInfo(getActivity()).getUsername());

        // Draws whatever photo path UserInfo already holds, so a stored picture appears before the
        // info request answers.
        displayPhoto();
        return fragment_mefragment_layout;
    }
    @Override
    public void onResume() {
        // On the first display this follows the call in onCreateView, so getInfo runs twice; later
        // resumes, e.g. returning from a screen opened below, refresh the hint and the aqb text.
        presenter.getInfo(userinfo.getPkey());
        // The name is read from a new UserInfo each time, so the label follows whatever is stored
        // when the fragment comes back.
        textView_teacher.setText(new UserInfo(getActivity()).getUsername());
        super.onResume();
    }
    /**
     * An id listed here does something only if the switch below has a case for it; anything
     * reaching default is ignored.
     */
    @OnClick({R.id.me_image_teacher, R.id.me_kindsgarden, R.id.me_use_problem, R.id.me_feedback, R.id.me_mytopic, R.id.me_setting, R.id.me_recommend, R.id.me_aboutus, R.id.title_right, R.id.me_text_aqb, R.id.me_address})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.title_right:
                // The hint is hidden at once; the next onResume refresh shows it again if the
                // count is still above zero.
                noticeHint.setVisibility(View.GONE);
                Intent messageIntent = new Intent(getActivity(), MyMessageActivity.class);
                getActivity().startActivity(messageIntent);
                break;
            case R.id.me_image_teacher:
                Intent teacherIntent = new Intent(getActivity(), TeacherInfoActivity.class);
                getActivity().startActivity(teacherIntent);
                break;
            case R.id.me_text_aqb:
                Intent coinIntent = new Intent(getActivity(), AnQCoinMainActivity.class);
                // Passes the text currently on screen, so the coin screen receives the last value
                // data wrote, or the layout's initial text if no reply has arrived yet.
                coinIntent.putExtra("coin", aqbTextView.getText().toString());
                getActivity().startActivity(coinIntent);
                break;
            case R.id.me_use_problem:
                Intent problemIntent = new Intent(getActivity(), NewWebActivity.class);
                problemIntent.putExtra("url", "http://portal.example/phone/phonefaq!faq.action?forwordurl=android/teacher.html");
                problemIntent.putExtra("title", getString(R.string.use_problem));
                getActivity().startActivity(problemIntent);
                break;
            case R.id.me_feedback:
                Intent feedbackIntent = new Intent(getActivity(), NewWebActivity.class);
                feedbackIntent.putExtra("url", "http://portal.example/phone/sugforphone.action");
                getActivity().startActivity(feedbackIntent);
                break;
            case R.id.me_mytopic:
                Intent topicIntent = new Intent(getActivity(), MyTopicActivity.class);
                getActivity().startActivity(topicIntent);
                break;
            case R.id.me_recommend:
                Intent intentrecommend = new Intent(getActivity(), RecommendActivity.class);
                getActivity().startActivity(intentrecommend);
                break;
            case R.id.me_address:
                Intent addressIntent = new Intent(getActivity(), AddressActivity.class);
                getActivity().startActivity(addressIntent);
                break;
            case R.id.me_setting:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(settingIntent);
                break;
            case R.id.me_aboutus:
                Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(aboutIntent);
                break;
            default: break;
        }
    }

    @Override
    public void failed() {

    }

    @Override
    public void data(String photoUrl, int count, String aqb) {
        // A blank URL keeps the stored path, so an empty reply does not replace a photo that is
        // already shown.
        if (!StringUtils.isBlank(photoUrl)) {
            userinfo.setPhotopath(photoUrl);
            displayPhoto();
        }
        // For example count 3 shows the hint, while count 0 or a negative value hides it.
        if(count > 0) {
            noticeHint.setVisibility(View.VISIBLE);
        } else {
            noticeHint.setVisibility(View.GONE);
        }
        // Written as given with no blank check, so a null or empty aqb leaves the label empty.
        aqbTextView.setText(aqb);
    }
    /**
     * Loads the stored photo path into the round image through the shared ImageLoader, handing
     * PhotoUtils a sex-based drawable as the default picture.
     */
    private void displayPhoto() {
        String photoUrl = userinfo.getPhotopath();//获得图片路径
        int photo;
        // Only the exact string "1" picks nan; null, "0" or any other value picks nv.
        if ("1".equals(userinfo.getSex())) {
            //获得默认图片
            photo = R.drawable.nan;
        } else {
            photo = R.drawable.nv;
        }
        // 显示图片
        ImageLoader.getInstance().displayImage(photoUrl,imageView_teacher, PhotoUtils.initDisplayImageOptions(photo));
    }
}
