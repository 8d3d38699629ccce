/*
 * Profile page fragment that shows the user's masked phone number, head image, version label and
 * device connection state, and routes taps on its menu rows to other screens. Login state comes
 * from MyApplication.isLogin() and user data from the private SharedPreferences file "YE". The
 * menu rows open their screens only when logged in; otherwise they show one login prompt dialog,
 * built lazily. The dialog's two buttons feed back into the same onClick, so the fragment is the
 * click listener both for its own rows and for the dialog. onStart redraws the login-dependent
 * views each time the page becomes visible.
 */
package cn.jallevia.app.ai.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.AboutUsActivity;
import cn.jallevia.app.ai.activity.HearingConsultActivity;
import cn.jallevia.app.ai.activity.HearingRecordActivity;
import cn.jallevia.app.ai.activity.IDManageActivity;
import cn.jallevia.app.ai.activity.InformationListActivity;
import cn.jallevia.app.ai.activity.LoginActivity;
import cn.jallevia.app.ai.fragment.baseFragment.BaseFragment;
import cn.jallevia.app.ai.util.GlideUtil;
import cn.jallevia.app.ai.view.MyApplication;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.mine_id_manage)
    TextView mineIdManage;
    @BindView(R.id.mine_about_us)
    TextView mineAboutUs;
    @BindView(R.id.mine_hearing_record)
    TextView mingHearingRecord;
    @BindView(R.id.mine_hearing_consult)
    TextView mineHearingConsult;
    @BindView(R.id.mine_information)
    TextView mineInformation;
    @BindView(R.id.user_exit)
    TextView userExit;
    @BindView(R.id.mine_user_mobile)
    TextView mineUserMobile;
    @BindView(R.id.mine_reminder)
    TextView mineReminder;
    @BindView(R.id.mine_title_right)
    TextView titleRight;
    @BindView(R.id.mine_head_img)
    ImageView mineHeadImg;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    /**
     * Login prompt that makeDialog builds on first need and reuses afterwards; it stays null until
     * a logged-out user taps a gated row.
     */
    Dialog dialog;


    @Override
    protected int setContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        onConnectChange();
    }

    @Override
    protected void initData() {
        // An absent or empty headImg value falls back to the bundled default avatar; freshView
        // repeats the same choice.
        String url = getActivity().getSharedPreferences("YE", Context.MODE_PRIVATE).getString("headImg", "");
        if(url!=null&&!url.equals("")){
            GlideUtil.ShowCircleImg( getActivity(),url, mineHeadImg);
        }else{
            mineHeadImg.setImageResource(R.mipmap.user_head);
        }

        tvVersionName.setText("版本"+"2.3.4");
    }

    @Override
    protected void initListener() {
        // Only the six menu rows get listeners here; the dialog buttons are wired in makeDialog.
        mineIdManage.setOnClickListener(this::onClick);
        mineAboutUs.setOnClickListener(this::onClick);
        mingHearingRecord.setOnClickListener(this::onClick);
        mineHearingConsult.setOnClickListener(this::onClick);
        mineInformation.setOnClickListener(this::onClick);
        userExit.setOnClickListener(this::onClick);

    }

    @Override
    public void onClick(View view) {
        // Each gated row follows the same pattern: open its screen when logged in, otherwise show
        // the existing prompt or build it on first use.
        switch (view.getId()) {//ID管理列表
            case R.id.mine_id_manage:
                if (MyApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), IDManageActivity.class));
                } else {
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        makeDialog();
                    }
                }

                break;
            // These two ids belong to the dialog's buttons, not the page layout, and their
            // listeners exist only after makeDialog has assigned dialog.
            case R.id.login_toast_alert_exit:
                this.dialog.cancel();
                break;
            case R.id.login_toast_alert_go:
                // The dialog is dismissed after LoginActivity is started, so it is not left
                // showing when the user comes back.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                this.dialog.cancel();
                break;
            case R.id.mine_about_us:  //关于我们
                if (MyApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), AboutUsActivity.class));
                } else {
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        makeDialog();
                    }
                }

                break;
            case R.id.mine_hearing_record:   //听力记录
                if (MyApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), HearingRecordActivity.class));
                } else {
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        makeDialog();
                    }
                }
                break;
            case R.id.mine_hearing_consult:
                if (MyApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), HearingConsultActivity.class));
                } else {
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        makeDialog();
                    }
                }
                break;
            case R.id.mine_information:
                if (MyApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), InformationListActivity.class));
                } else {
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        makeDialog();
                    }
                }
                break;
            // Acts as logout when logged in and as a login shortcut otherwise, matching the label
            // that freshView gives it.
            case R.id.user_exit:  //退出账号
                if (MyApplication.isLogin()) {

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("YE", Context.MODE_PRIVATE).edit();
                    // The phone number is read before clear() so it can be written back; every
                    // other key in the file, including headImg, is dropped.
                    String mobile = getActivity().getSharedPreferences("YE", Context.MODE_PRIVATE).getString("mobile", "");
                    editor.clear();

                    editor.putString("mobile", mobile);
                    // commit writes synchronously, so freshView below already reads the cleared
                    // file.
                    editor.commit();
                    freshView();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;
        }
    }

    /**
     * Inflates the login prompt layout, points both of its buttons back at onClick, stores the
     * dialog for reuse and shows it.
     */
    private void makeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.login_toast_alert, null);
        TextView exit = view.findViewById(R.id.login_toast_alert_exit);
        exit.setOnClickListener(this::onClick);
        TextView go = view.findViewById(R.id.login_toast_alert_go);
        go.setOnClickListener(this::onClick);
        builder.setView(view);
        dialog = builder.create();
        // Replaces the default dialog window background with a transparent one, so only the
        // inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Redraws the login-dependent views, which are the button label, the masked phone number and
     * the reminder text, and then the head image.
     */
    private void freshView() {
        if (MyApplication.isLogin()) {
            userExit.setText("退出");
            String mobile = getActivity().getSharedPreferences("YE", Context.MODE_PRIVATE).getString("mobile", "");
            if (!mobile.equals("")) {
                // Keeps the first three characters and everything from index 7 on; for example,
                // 12345678901 becomes 123****8901.
                mineUserMobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
            }
            mineReminder.setText("欢迎登录，亿耳会员用户");
        } else {
            userExit.setText("登录");
            mineUserMobile.setText("请先登录账号");

            mineReminder.setText("您还未登录");
        }
        String url = getActivity().getSharedPreferences("YE", Context.MODE_PRIVATE).getString("headImg", "");
        if(url!=null&&!url.equals("")){
            GlideUtil.ShowCircleImg( getActivity(),url, mineHeadImg);
        }else{
            mineHeadImg.setImageResource(R.mipmap.user_head);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the page reflects a login or logout done on another screen.
        freshView();
    }

    /**
     * Sets the title label from MyApplication.bluetoothConnect as read at call time; the label
     * changes only when this method is called again.
     */
    public void onConnectChange() {
        if (MyApplication.bluetoothConnect) {
            titleRight.setText("已连接");
            titleRight.setTextColor(getResources().getColor(R.color.text_blue));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_blue);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // first set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        } else {
            titleRight.setText("未连接");
            titleRight.setTextColor(getResources().getColor(R.color.gray));
            Drawable drawable = getResources().getDrawable(R.mipmap.bluetooth_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleRight.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
