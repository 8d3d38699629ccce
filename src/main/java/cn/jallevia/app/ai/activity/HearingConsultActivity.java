/*
 * Collects a question typed by the user and submits it with the stored user id through
 * HearingConsultModleImp; a second button opens the phone dialer. The activity passes itself as
 * the listener, and onFeedBackSuccess shows a dialog whose button closes the screen.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.modleImp.HearingConsultModleImp;
import cn.jallevia.app.ai.newsListener.HearingConsultNewsListener;

import java.util.HashMap;

public class HearingConsultActivity extends BaseActivity implements View.OnClickListener,HearingConsultNewsListener{


    @BindView(R.id.hearing_consult_commit)
    TextView hearingConsultCommit;
    @BindView(R.id.hearing_consult_et)
    EditText hearingConsultEt;
    @BindView(R.id.hearing_consult_call)
    ImageView hearingConsultCall;

    HearingConsultModleImp hearingConsultModleImp = new HearingConsultModleImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_hearing_consult;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView() {
        setTitle("咨询听力师");
    }

    @Override
    protected void initListener() {
        hearingConsultCommit.setOnClickListener(this);
        hearingConsultCall.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hearing_consult_commit:
                // Only an exactly empty field is rejected; text made only of spaces is submitted.
                if(hearingConsultEt.getText().toString().equals("")){
                    Toast.makeText(this,"请先填写您的问题哦亲~",Toast.LENGTH_SHORT).show();
                }else{
                    HashMap<String,String> para = new HashMap<String,String>();
                    para.put("message",hearingConsultEt.getText().toString());
                    // userId comes from the YE preferences, and an empty string is sent when none
                    // is stored.
                    para.put("userId",getSharedPreferences("YE",MODE_PRIVATE).getString("userId",""));
                    hearingConsultModleImp.feedBack(this,para);

                }
                break;
            case R.id.hearing_consult_call:
                callPhone("000000000000");
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * The positive button finishes the activity, so the user leaves the screen only after
     * confirming.
     */
    private void makeDialog(){
        AlertDialog.Builder builder  = new AlertDialog.Builder(HearingConsultActivity.this) ;
        builder.setTitle("提交成功");
        builder.setMessage("\n感谢您的咨询，可以关注我们的官"+"\n"+"网微信，在线咨询听力师。"+"\n"+"                            ");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HearingConsultActivity.this.finish();
            }
        });
        builder.show();
    }

    @Override
    public void onFeedBackSuccess() {
        makeDialog();
    }
}
