/*
 * Shows and edits a profile: the signed-in user's own, or a tester's when the launching intent
 * carries a non-empty id extra. initData uses that extra and the stored userId to choose the
 * request. The model answers through onFindUserSuccess or getTestUserSuccess, which fill the text
 * views and seed the shared sex and birthday fields. Clicking a row opens a dialog that is built
 * on first use; its commit sends one changed field through updateUser. onUpdateUserSuccess then
 * reruns initData so the screen shows the saved values, and the address and medical history rows
 * open their own screens with the same id.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.TestUserBean;
import cn.jallevia.app.ai.bean.UserInfoBean;
import cn.jallevia.app.ai.modleImp.InformationModleImp;
import cn.jallevia.app.ai.newsListener.InformationNewsListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class InformationActivity extends BaseActivity implements View.OnClickListener, InformationNewsListener {


    @BindView(R.id.information_real_name)
    LinearLayout informationRealName;
    @BindView(R.id.information_sex)
    LinearLayout informationSex;
    @BindView(R.id.information_birthday)
    LinearLayout informationBirthday;
    @BindView(R.id.information_address)
    LinearLayout informationAddress;
    @BindView(R.id.information_medical_history)
    LinearLayout informationMedicalHistory;

    @BindView(R.id.information_real_name_tv)
    TextView informationRealNameTv;
    @BindView(R.id.information_phone_tv)
    TextView informationPhoneTv;
    @BindView(R.id.information_sex_tv)
    TextView informationSexTv;
    @BindView(R.id.information_birthday_tv)
    TextView informationBirthdayTv;


    /**
     * One model instance serves every request, and this activity is passed to it as the callback
     * target each time.
     */
    InformationModleImp informationModleImp = new InformationModleImp();

    /**
     * Each dialog is built on first use and then kept, so later clicks reopen the same view with
     * whatever it last showed.
     */
    Dialog realNameDialog;
    Dialog sexDialog;
    Dialog birthdayDialog;
    /**
     * birthday and sex hold the current values: the load callbacks seed them, the dialogs change
     * them and the commits send them. id is the tester id from the intent and is null or empty for
     * the user's own profile.
     */
    String birthday, sex,id;

    /**
     * Set only by onFindUserSuccess, so it stays null while a tester is shown; the commit handlers
     * use that to choose which id to send.
     */
    UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initView() {
        setTitle("我的资料");
    }

    @Override
    public void initData() {
        // Runs again after every successful update, so it must stay repeatable.
        id = getIntent().getStringExtra("id");
        if (id != null && !id.isEmpty() ) {
            //id不为空代表是从测试者列表进来的
            //id为空代表查看的是自己的资料

            HashMap<String,String> map = new HashMap<>();
            // The signed-in user's id from the YE preferences, or an empty string if none is
            // stored.
            map.put("userId",getSharedPreferences("YE", MODE_PRIVATE).getString("userId",""));
            map.put("pid",id);
            map.put("flag","true");
            // Answered through getTestUserSuccess.
            informationModleImp.findTestUser(this,map);

        }else {
            HashMap<String,String> map = new HashMap<>();
            map.put("userId",getSharedPreferences("YE", MODE_PRIVATE).getString("userId",""));
            // The own-profile request sends the literal text "null" as pid and "false" as flag,
            // and is answered through onFindUserSuccess.
            map.put("pid","null");
            map.put("flag","false");
            informationModleImp.findUser(this,map);

        }



    }

    @Override
    protected void initListener() {
        // All five rows share onClick, which tells them apart by view id.
        informationRealName.setOnClickListener(this::onClick);
        informationSex.setOnClickListener(this::onClick);
        informationBirthday.setOnClickListener(this::onClick);
        informationAddress.setOnClickListener(this::onClick);
        informationMedicalHistory.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_real_name:

                // The first click builds and shows the dialog; later clicks only reshow the kept
                // one.
                if (realNameDialog == null) {
                    makeNameDialog();
                } else {
                    realNameDialog.show();
                }

                break;
            case R.id.information_sex:

                if (sexDialog == null) {
                    makeSexDialog();
                } else {
                    sexDialog.show();
                }
                break;
            case R.id.information_birthday:
                if (birthdayDialog == null) {
                    makeBirthdayDialog();
                } else {
                    birthdayDialog.show();
                }
                break;
            case R.id.information_address:
                // The same id extra is forwarded as it is, including null or empty.
                startActivity(new Intent(this,AddressMessageActivity.class).putExtra("id",id));
                break;
            case R.id.information_medical_history:
                startActivity(new Intent(this,MedicalHistoryActivity.class).putExtra("id",id));
                break;
        }
    }


    /**
     * 修改生日Dialog
     * */
    private void makeBirthdayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.birthday_alert, null);

        DatePicker datePicker = view.findViewById(R.id.birthday_alert_dp);

        DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 2 is stored as 3; parts are
                // joined year-month-day with no zero padding.
                birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

            }
        };

        // A stored birthday is split on '-' into year, month and day, and the month is lowered by
        // one for the picker; for example, parts ending in 3 and 5 open the picker on month index
        // 2, day 5. init also attaches the listener.
        if (birthday!=null&&!birthday.equals("")) {
            //birthday不为空代表是有历史数据
            String[] split = birthday.split("-");
            datePicker.init(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), listener);
        } else {
            // With no stored value the picker keeps its default of the current date, and birthday
            // is set to today as yyyy-MM-dd, so committing without touching the picker sends
            // today.
            datePicker.setOnDateChangedListener(listener);

            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            birthday = formatter.format(currentTime);

        }

        TextView birthdayExit = view.findViewById(R.id.birthday_alert_exit);
        TextView birthdayCommit = view.findViewById(R.id.birthday_alert_commit);

        birthdayExit.setOnClickListener(view1 -> {

            birthdayDialog.cancel();
        });

        birthdayCommit.setOnClickListener(view1 -> {
            // A null birthday is rejected with a toast and nothing is sent.
            if (birthday == null) {
                Toast.makeText(this, "请先选择年月日后提交", Toast.LENGTH_SHORT).show();
            } else {


                HashMap<String, String> hashMap = new HashMap<>();

                // With no own-profile record loaded, the tester id from the intent is used;
                // otherwise the id from the loaded user record is used.
                if (userInfoBean==null){
                    hashMap.put("id", id);
                }else {
                    hashMap.put("id", userInfoBean.getRetData().getId());//用户id
                }
                hashMap.put("birthday", birthday);//修改的内容

                // Success comes back through onUpdateUserSuccess, which reloads the screen.
                informationModleImp.updateUser(this, hashMap);

                // The dialog closes right after sending and does not wait for the response.
                birthdayDialog.cancel();
            }
        });

        builder.setView(view);
        birthdayDialog = builder.create();
        // The transparent window background lets the inflated layout's own background show in
        // place of the default dialog frame.
        birthdayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        birthdayDialog.show();

    }

    /**
     * 修改性别Dialog
     */
    private void makeSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.sex_alert, null);

        RadioGroup radioGroup = view.findViewById(R.id.sex_alert_sex);
        // Gender "0" checks the boy button; any other value checks the girl button, including null
        // before any data has loaded.
        if ("0".equals(sex)) {
            radioGroup.check(R.id.sex_alert_boy);
        } else {
            radioGroup.check(R.id.sex_alert_girl);
        }

        RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Boy maps to "0" and girl to "1". The load callbacks likewise display 0 as 男 and
                // any other value as 女.
                switch (checkedId) {
                    case R.id.sex_alert_boy:
                        sex = "0";
                        break;
                    case R.id.sex_alert_girl:
                        sex = "1";
                        break;
                }
            }
        };

        // The listener is attached after the preset check, so the preset does not change sex.
        radioGroup.setOnCheckedChangeListener(checkedListener);

        TextView sexExit = view.findViewById(R.id.sex_alert_exit);
        TextView sexCommit = view.findViewById(R.id.sex_alert_commit);

        sexExit.setOnClickListener(view1 -> {


            sexDialog.cancel();
        });

        sexCommit.setOnClickListener(view1 -> {
            // A null or empty sex is rejected with a toast.
            if (sex == null || sex.equals("")) {
                Toast.makeText(this, "请选择一个性别", Toast.LENGTH_SHORT).show();
            } else {

                HashMap<String, String> hashMap = new HashMap<>();
                if (userInfoBean==null){
                    hashMap.put("id", id);
                }else {
                    hashMap.put("id", userInfoBean.getRetData().getId());//用户id
                }

                // Sent under the key gender as "0" or "1".
                hashMap.put("gender", sex);//修改的内容

                informationModleImp.updateUser(this, hashMap);
                sexDialog.cancel();
            }
        });

        builder.setView(view);
        sexDialog = builder.create();
        sexDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sexDialog.show();


    }

    /**
     * 修改名字Dailog
     */
    private void makeNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.real_name_alert, null);
        // Unlike the other two dialogs, this one starts with an empty edit field and does not show
        // the current value.
        builder.setView(view);

        EditText editText = view.findViewById(R.id.real_name_alert_name);
        TextView exit = view.findViewById(R.id.real_name_alert_exit);
        TextView commit = view.findViewById(R.id.real_name_alert_commit);

        exit.setOnClickListener(v -> {

            realNameDialog.cancel();
        });

        commit.setOnClickListener(v -> {

            // An empty field shows a toast and sends nothing.
            if (editText.getText().toString().equals("")) {
                Toast.makeText(this, "修改姓名不能为空", Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> hashMap = new HashMap<>();

                if (userInfoBean==null){
                    hashMap.put("id", id);
                }else {
                    hashMap.put("id", userInfoBean.getRetData().getId());//用户id
                }
                hashMap.put("name", editText.getText().toString());//修改的内容

                informationModleImp.updateUser(this, hashMap);


                realNameDialog.cancel();
            }
        });

        realNameDialog = builder.create();
        realNameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        realNameDialog.show();


    }

    @Override
    public void onFindUserSuccess(UserInfoBean bean) {
        userInfoBean = bean;
        informationRealNameTv.setText(bean.getRetData().getName());
        // The phone is masked by keeping characters 0 to 2 and everything from index 7 on, so
        // 12345678901 becomes 123****8901.
        informationPhoneTv.setText(bean.getRetData().getIphone().substring(0,3)+"****"+bean.getRetData().getIphone().substring(7));
        if (bean.getRetData().getGender()==0){
            informationSexTv.setText("男");
        }else {
            informationSexTv.setText("女");
        }
        // sex keeps the raw gender number as text, such as "0", for the sex dialog to preselect.
        sex=bean.getRetData().getGender()+"";
        informationBirthdayTv.setText(bean.getRetData().getBirthday());
        // Stored so the birthday dialog opens on this date; the split there expects year, month
        // and day separated by '-'.
        birthday = bean.getRetData().getBirthday();

    }

    @Override
    public void onUpdateUserSuccess() {
        // Reloading refreshes the views and reseeds sex, birthday and userInfoBean from the
        // server's copy.
        initData();
    }

    /**
     * Shows the same fields as onFindUserSuccess but leaves userInfoBean untouched, so edits keep
     * going to the intent id. The phone is masked only when present; otherwise the phone view
     * keeps its previous text.
     */
    @Override
    public void getTestUserSuccess(TestUserBean testUserBean) {
        informationRealNameTv.setText(testUserBean.getRetData().getName());
        if (testUserBean.getRetData().getIphone()!=null){
            informationPhoneTv.setText(testUserBean.getRetData().getIphone().substring(0,3)+"****"+testUserBean.getRetData().getIphone().substring(7));

        }
        if (testUserBean.getRetData().getGender()==0){
            informationSexTv.setText("男");
        }else {
            informationSexTv.setText("女");
        }
        sex=testUserBean.getRetData().getGender()+"";
        informationBirthdayTv.setText(testUserBean.getRetData().getBirthday());
        birthday = testUserBean.getRetData().getBirthday();

    }


    @Override
    protected int intiLayout() {
        return R.layout.activity_information;
    }
}
