/*
 * Runs the form for adding a new test subject: name, sex, birthday, phone and six hearing-history
 * answers. Tapping a row opens a dialog that is built once and kept in a field; committing it
 * stores the answer in a field and updates the row's label, and the six history dialogs also write
 * their answer into the shared request map. The OK button needs a name, adds the user id, gender,
 * name and the optional phone and birthday to the same map, and passes it to the model's
 * bindTestUser call. When onBindTestUserSuccess runs, the returned id goes back to the caller as
 * the "testId" result extra.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.BindTestBean;
import cn.jallevia.app.ai.bean.GetConfigReq;
import cn.jallevia.app.ai.modleImp.NewTesterModleImp;
import cn.jallevia.app.ai.newsListener.NewTesterNewslistener;
import cn.jallevia.app.ai.view.PickerScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewTesterActivity extends BaseActivity implements View.OnClickListener, NewTesterNewslistener {

    @BindView(R.id.information_real_name_tv)
    TextView informationRealNameTv;
    @BindView(R.id.information_real_name)
    LinearLayout informationRealName;
    @BindView(R.id.information_sex_tv)
    TextView informationSexTv;
    @BindView(R.id.information_sex)
    LinearLayout informationSex;
    @BindView(R.id.information_birthday_tv)
    TextView informationBirthdayTv;
    @BindView(R.id.information_phone_tv)
    EditText informationPhoneTv;
    @BindView(R.id.information_birthday)
    LinearLayout informationBirthday;
    @BindView(R.id.medical_history_tv1)
    TextView medicalHistoryTv1;
    @BindView(R.id.medical_history_ll1)
    LinearLayout medicalHistoryLl1;
    @BindView(R.id.medical_history_tv2)
    TextView medicalHistoryTv2;
    @BindView(R.id.medical_history_ll2)
    LinearLayout medicalHistoryLl2;
    @BindView(R.id.medical_history_tv3)
    TextView medicalHistoryTv3;
    @BindView(R.id.medical_history_ll3)
    LinearLayout medicalHistoryLl3;
    @BindView(R.id.medical_history_tv4)
    TextView medicalHistoryTv4;
    @BindView(R.id.medical_history_ll4)
    LinearLayout medicalHistoryLl4;
    @BindView(R.id.medical_history_tv5)
    TextView medicalHistoryTv5;
    @BindView(R.id.medical_history_ll5)
    LinearLayout medicalHistoryLl5;
    @BindView(R.id.medical_history_tv6)
    TextView medicalHistoryTv6;
    @BindView(R.id.medical_history_ll6)
    LinearLayout medicalHistoryLl6;
    @BindView(R.id.bt_ok)
    Button bt_ok;
    /**
     * Each dialog field stays null until its row is first tapped, and is then reused. onClick
     * checks this null to choose between building and reshowing.
     */
    Dialog realNameDialog;
    Dialog sexDialog;
    Dialog birthdayDialog;
    Dialog ll1Dialog;
    /**
     * "0" means male and "1" means female, as the sex dialog maps them. Male is the default, so
     * gender "0" is sent when the sex dialog is never opened.
     */
    String sex = "0";
    /**
     * Stays empty until the name dialog commits a non-empty text. The OK button refuses to submit
     * while it is empty.
     */
    String name = "";
    /**
     * Empty means no date was chosen. Otherwise the text is year-month-day with unpadded month and
     * day, or today's zero-padded date when the dialog is committed without moving the picker.
     */
    String birthday = "";
    /**
     * Each medical field holds the category name last chosen in its picker dialog, or null before
     * any choice. Scrolling a picker updates the field even if that dialog is then closed without
     * committing.
     */
    String medical1;
    String medical2;
    String medical3;
    String medical4;
    String medical5;
    String medical6;
    /**
     * Option lists for the six picker dialogs, filled in initData. List order matters, because
     * index 0 is what a dialog preselects and commits when nothing was scrolled.
     */
    List<GetConfigReq.DatasBean> getConfigReqs1 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs2 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs3 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs4 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs5 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs6 = new ArrayList<>();
    /**
     * Request parameters for bindTestUser. Picker commits write into it at once, and the OK button
     * adds the rest at submit time. Entries are only put, never removed, so a value stored by an
     * earlier commit or submit stays in the map.
     */
    HashMap map = new HashMap();
    Dialog ll2Dialog;
    Dialog ll3Dialog;
    Dialog ll4Dialog;
    Dialog ll5Dialog;
    Dialog ll6Dialog;
    NewTesterModleImp newTesterModleImp=new NewTesterModleImp();

    /**
     * Supplies the layout resource for this screen to the base class.
     */
    @Override
    protected int intiLayout() {
        return R.layout.activity_new_tester;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the screen title and wires the OK button, which validates the name, completes the map
     * and sends it.
     */
    @Override
    protected void initView() {
        setTitle("新建测试人");
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // name is only assigned by the name dialog's commit, which rejects empty text. An
                // empty name therefore means the user never committed one.
                if (name.equals("")) {
                    Toast.makeText(NewTesterActivity.this, "姓名为必选项", Toast.LENGTH_LONG).show();
                    return;
                }

                // The user id comes from the private preferences file "YE". An empty string is
                // sent when no "userId" entry is stored there.
                map.put("userId", getSharedPreferences("YE", MODE_PRIVATE).getString("userId", ""));
                map.put("gender", sex);
                map.put("name", name);
                // The phone is read straight from the EditText at submit time, unlike the other
                // values, which come from fields set by dialogs. It is added only when non-empty.
                if (!informationPhoneTv.getText().toString().isEmpty()) {
                    map.put("iphone", informationPhoneTv.getText().toString() + "");
                }
                // birthday is left out of the request until the birthday dialog has set it.
                if (!birthday.isEmpty()){
                    map.put("birthday", birthday);
                }

                // The activity is passed along with the map. The map already holds any history
                // answers committed before this tap.
                newTesterModleImp.bindTestUser(NewTesterActivity.this,map);

            }
        });
    }

    /**
     * Builds the fixed option lists; each bean only gets a category name. That name is what the
     * picker shows, what the medical fields store, and, for dialogs 1, 3, 4 and 5, what is sent.
     * Lists 2 and 6 start with "有", so committing either without scrolling sends "1" for its key.
     */
    @Override
    public void initData() {
        getConfigReqs1.add(new GetConfigReq.DatasBean());
        getConfigReqs1.get(0).setCategoryName("2年");
        getConfigReqs1.add(new GetConfigReq.DatasBean());
        getConfigReqs1.get(1).setCategoryName("1年");
        getConfigReqs1.add(new GetConfigReq.DatasBean());
        getConfigReqs1.get(2).setCategoryName("半年");


        getConfigReqs2.add(new GetConfigReq.DatasBean());
        getConfigReqs2.get(0).setCategoryName("有");
        getConfigReqs2.add(new GetConfigReq.DatasBean());
        getConfigReqs2.get(1).setCategoryName("无");


        getConfigReqs3.add(new GetConfigReq.DatasBean());
        getConfigReqs3.get(0).setCategoryName("耳道干性");
        getConfigReqs3.add(new GetConfigReq.DatasBean());
        getConfigReqs3.get(1).setCategoryName("耳道油性");
        getConfigReqs3.add(new GetConfigReq.DatasBean());
        getConfigReqs3.get(2).setCategoryName("手术");


        getConfigReqs4.add(new GetConfigReq.DatasBean());
        getConfigReqs4.get(0).setCategoryName("耳道干性");
        getConfigReqs4.add(new GetConfigReq.DatasBean());
        getConfigReqs4.get(1).setCategoryName("耳道油性");
        getConfigReqs4.add(new GetConfigReq.DatasBean());
        getConfigReqs4.get(2).setCategoryName("耳道手术");


        getConfigReqs5.add(new GetConfigReq.DatasBean());
        getConfigReqs5.get(0).setCategoryName("糖尿病");
        getConfigReqs5.add(new GetConfigReq.DatasBean());
        getConfigReqs5.get(1).setCategoryName("高血压");
        getConfigReqs5.add(new GetConfigReq.DatasBean());
        getConfigReqs5.get(2).setCategoryName("高血脂");


        getConfigReqs6.add(new GetConfigReq.DatasBean());
        getConfigReqs6.get(0).setCategoryName("有");
        getConfigReqs6.add(new GetConfigReq.DatasBean());
        getConfigReqs6.get(1).setCategoryName("无");
    }

    /**
     * Routes the nine form rows to onClick. The OK button has its own listener set in initView.
     */
    @Override
    protected void initListener() {
        informationRealName.setOnClickListener(this);
        informationSex.setOnClickListener(this);
        informationBirthday.setOnClickListener(this);
        medicalHistoryLl1.setOnClickListener(this);
        medicalHistoryLl2.setOnClickListener(this);
        medicalHistoryLl3.setOnClickListener(this);
        medicalHistoryLl4.setOnClickListener(this);
        medicalHistoryLl5.setOnClickListener(this);
        medicalHistoryLl6.setOnClickListener(this);
    }

    /**
     * The make methods show the dialog themselves, so the branch that builds a dialog does not
     * call show again. A reshown dialog keeps the views, listeners and selection from when it was
     * first built.
     */
    @Override
    public void onClick(View view) {
        // Each dialog is built on first use and reused afterwards
        switch (view.getId()) {
            case R.id.information_real_name:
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
            // The number passed to makeScrollDialog picks the field, dialog, map key and title
            // there. It must match the option list passed with it.
            case R.id.medical_history_ll1:
                if (ll1Dialog == null) {
                    makeScrollDialog(1, getConfigReqs1);
                } else {
                    ll1Dialog.show();
                }
                break;
            case R.id.medical_history_ll2:
                if (ll2Dialog == null) {
                    makeScrollDialog(2, getConfigReqs2);
                } else {
                    ll2Dialog.show();
                }
                break;
            case R.id.medical_history_ll3:
                if (ll3Dialog == null) {
                    makeScrollDialog(3, getConfigReqs3);
                } else {
                    ll3Dialog.show();
                }
                break;
            case R.id.medical_history_ll4:
                if (ll4Dialog == null) {
                    makeScrollDialog(4, getConfigReqs4);
                } else {
                    ll4Dialog.show();
                }
                break;
            case R.id.medical_history_ll5:
                if (ll5Dialog == null) {
                    makeScrollDialog(5, getConfigReqs5);
                } else {
                    ll5Dialog.show();
                }
                break;
            case R.id.medical_history_ll6:
                if (ll6Dialog == null) {
                    makeScrollDialog(6, getConfigReqs6);
                } else {
                    ll6Dialog.show();
                }
                break;
        }
    }

    /**
     * Builds the birthday dialog around a DatePicker. The picker writes birthday on every change,
     * and commit copies it to the label. Exit only closes the dialog, so a date already scrolled
     * to stays in birthday and is still sent on submit.
     */
    private void makeBirthdayDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View birthdayAlert = LayoutInflater.from(this).inflate(R.layout.birthday_alert, null);
        DatePicker birthdayAlertDp = (DatePicker) birthdayAlert.findViewById(R.id.birthday_alert_dp);
        TextView birthdayAlertExit = (TextView) birthdayAlert.findViewById(R.id.birthday_alert_exit);
        TextView birthdayAlertCommit = (TextView) birthdayAlert.findViewById(R.id.birthday_alert_commit);
        DatePicker.OnDateChangedListener listen = new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based
                birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            }
        };
        Date date = new Date();
        // today is zero-padded year-month-day. It is used only when commit is pressed before the
        // picker has fired a change, which matches the picker's initial current date.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(date);
        // A stored birthday is split back into numbers to preset the picker. For example
        // "2001-3-5" gives year 2001, month index 2 and day 5. The minus one undoes the plus one
        // applied when the text was built.
        if (birthday != null && !birthday.equals("")) {
            String[] strings = birthday.split("-");
            birthdayAlertDp.init(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) - 1, Integer.parseInt(strings[2]), listen);
        } else {
            // With no stored date, the picker keeps its default date and only gets the listener.
            birthdayAlertDp.setOnDateChangedListener(listen);
        }
        birthdayAlertExit.setOnClickListener(v -> birthdayDialog.cancel());
        birthdayAlertCommit.setOnClickListener(v -> {
            if (birthday == null) {
                Toast.makeText(NewTesterActivity.this, "请先选择年月日后提交", Toast.LENGTH_SHORT).show();
            } else {
                // An empty birthday here means the picker was never moved, so the displayed
                // default date is taken as today's.
                if (birthday.equals("")) {
                    birthday = today;
                }
                informationBirthdayTv.setText(birthday);
                birthdayDialog.cancel();
            }
        });
        alert.setView(birthdayAlert);
        birthdayDialog = alert.create();
        // A transparent window background lets the inflated layout draw its own dialog shape. The
        // same step follows every dialog creation below.
        birthdayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        birthdayDialog.show();
    }

    /**
     * Builds the sex dialog with two radio buttons, preselected from the current sex value. Any
     * value other than "0" preselects female.
     */
    private void makeSexDialog() {
        AlertDialog.Builder sexAlert = new AlertDialog.Builder(this);
        View sex_alert = LayoutInflater.from(this).inflate(R.layout.sex_alert, null);
        RadioGroup radioGroup = (RadioGroup) sex_alert.findViewById(R.id.sex_alert_sex);
        if (sex.equals("0")) {
            radioGroup.check(R.id.sex_alert_boy);
        } else {
            radioGroup.check(R.id.sex_alert_girl);
        }
        // sex changes as soon as a button is checked, not on commit. After exit, the submitted
        // gender follows the last checked button while the label keeps its old text.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.sex_alert_boy:
                    sex = "0";
                    break;
                case R.id.sex_alert_girl:
                    sex = "1";
                    break;
            }
        });
        TextView sexAlertExit = (TextView) sex_alert.findViewById(R.id.sex_alert_exit);
        TextView sexAlertCommit = (TextView) sex_alert.findViewById(R.id.sex_alert_commit);
        sexAlertExit.setOnClickListener(v -> sexDialog.cancel());
        sexAlertCommit.setOnClickListener(v -> {
            // sex is only ever set to "0" or "1" in this class. With those values this check
            // passes and one of the two labels is chosen.
            if (sex == null || sex.equals("")) {
                Toast.makeText(NewTesterActivity.this, "请选择一个性别", Toast.LENGTH_SHORT).show();
            } else {
                if (sex.equals("0")) {
                    informationSexTv.setText("男");
                } else {
                    informationSexTv.setText("女");
                }
                sexDialog.cancel();
            }
        });
        sexAlert.setView(sex_alert);
        sexDialog = sexAlert.create();
        sexDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sexDialog.show();
    }

    /**
     * Builds the name dialog. Because the dialog is reused, the EditText keeps whatever was typed
     * when it is shown again.
     */
    private void makeNameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View name_alert = LayoutInflater.from(this).inflate(R.layout.real_name_alert, null);
        alert.setView(name_alert);
        EditText realNameAlertName = (EditText) name_alert.findViewById(R.id.real_name_alert_name);
        TextView realNameAlertExit = (TextView) name_alert.findViewById(R.id.real_name_alert_exit);
        TextView realNameAlertCommit = (TextView) name_alert.findViewById(R.id.real_name_alert_commit);
        realNameAlertExit.setOnClickListener(v -> realNameDialog.cancel());
        realNameAlertCommit.setOnClickListener(v -> {
            // Empty input is rejected with a toast and the dialog stays open. name keeps its
            // previous value.
            if (realNameAlertName.getText().toString().equals("")) {
                Toast.makeText(NewTesterActivity.this, "修改姓名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The name is stored exactly as typed, with no trimming. A name of only spaces passes
            // both this check and the OK button's check.
            name = realNameAlertName.getText().toString();
            informationRealNameTv.setText(name);
            realNameDialog.cancel();
        });
        realNameDialog = alert.create();
        realNameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        realNameDialog.show();
    }

    /**
     * Builds one of six picker dialogs from a shared layout. typeData selects the medical field,
     * the cached dialog field, the map key and the title. A value outside 1 to 6 inflates the
     * layout but creates and shows nothing, because the switch has no default.
     */
    private void makeScrollDialog(int typeData, List<GetConfigReq.DatasBean> data) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View scroll_alert = LayoutInflater.from(this).inflate(R.layout.scroll_alert, null);
        PickerScrollView scrollAlertPsv = (PickerScrollView) scroll_alert.findViewById(R.id.scroll_alert_psv);
        scrollAlertPsv.setData(data);
        TextView scrollAlertTitle = (TextView) scroll_alert.findViewById(R.id.scroll_alert_title);
        TextView scrollAlertExit = (TextView) scroll_alert.findViewById(R.id.scroll_alert_exit);
        TextView scrollAlertCommit = (TextView) scroll_alert.findViewById(R.id.scroll_alert_commit);
        alert.setView(scroll_alert);
        switch (typeData) {
            case 1:
                // Preselects the list index whose name equals the stored answer. If no name
                // matches, setSelected is not called.
                if (medical1 != null && !medical1.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCategoryName().equals(medical1)) {
                            scrollAlertPsv.setSelected(i);
                        }
                    }
                } else {
                    scrollAlertPsv.setSelected(0);
                }
                // Each scroll selection overwrites medical1 right away. The map is updated only
                // when commit is pressed.
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical1 = pickers.getCategoryName();
                });
                scrollAlertExit.setOnClickListener(v -> ll1Dialog.cancel());
                scrollAlertCommit.setOnClickListener(v -> {
                    // Nothing picked yet: fall back to the first entry
                    if (medical1 == null || medical1.equals("")) {
                        // Index 0 is the entry the picker starts on when nothing is chosen.
                        medical1 = data.get(0).getCategoryName();
                    }
                    // The picked text itself is sent under "hearingLoss", for example "1年".
                    map.put("hearingLoss", medical1);
                    medicalHistoryTv1.setText(medical1);
                    ll1Dialog.cancel();
                });
                scrollAlertTitle.setText("听力下降多久了？");
                ll1Dialog = alert.create();
                ll1Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll1Dialog.show();
                break;
            case 2:
                // The same preselect, listen and commit pattern as case 1, for the family-history
                // question.
                if (medical2 != null && !medical2.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCategoryName().equals(medical2)) {
                            scrollAlertPsv.setSelected(i);
                        }
                    }
                } else {
                    scrollAlertPsv.setSelected(0);
                }
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical2 = pickers.getCategoryName();
                });
                scrollAlertExit.setOnClickListener(v -> ll2Dialog.cancel());
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical2 == null || medical2.equals("")) {
                        medical2 = data.get(0).getCategoryName();
                    }
                    // Family history is sent as a flag: "有" gives "1" and any other answer gives
                    // "0". Committing without scrolling picks index 0, which is "有", so "1" is
                    // sent.
                    if (medical2.equals("有")) {
                        map.put("family", "1");
                    } else {
                        map.put("family", "0");
                    }
                    medicalHistoryTv2.setText(medical2);
                    ll2Dialog.cancel();
                });
                scrollAlertTitle.setText("有无家族病史？");
                ll2Dialog = alert.create();
                ll2Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll2Dialog.show();
                break;
            case 3:
                // The left-ear answer is handled the same way as case 1, but its text is sent
                // under "leftEar".
                if (medical3 != null && !medical3.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCategoryName().equals(medical3)) {
                            scrollAlertPsv.setSelected(i);
                        }
                    }
                } else {
                    scrollAlertPsv.setSelected(0);
                }
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical3 = pickers.getCategoryName();
                });
                scrollAlertExit.setOnClickListener(v -> ll3Dialog.cancel());
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical3 == null || medical3.equals("")) {
                        medical3 = data.get(0).getCategoryName();
                    }
                    // The stored text is sent as is, for example "耳道油性".
                    map.put("leftEar", medical3);
                    medicalHistoryTv3.setText(medical3);
                    ll3Dialog.cancel();
                });
                scrollAlertTitle.setText("左耳检查情况");
                ll3Dialog = alert.create();
                ll3Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll3Dialog.show();
                break;
            case 4:
                // The right-ear answer uses its own list, where the third option reads "耳道手术"
                // instead of "手术". Its text is sent under "rightEar".
                if (medical4 != null && !medical4.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCategoryName().equals(medical4)) {
                            scrollAlertPsv.setSelected(i);
                        }
                    }
                } else {
                    scrollAlertPsv.setSelected(0);
                }
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical4 = pickers.getCategoryName();
                });
                scrollAlertExit.setOnClickListener(v -> ll4Dialog.cancel());
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical4 == null || medical4.equals("")) {
                        medical4 = data.get(0).getCategoryName();
                    }
                    map.put("rightEar", medical4);
                    medicalHistoryTv4.setText(medical4);
                    ll4Dialog.cancel();
                });
                scrollAlertTitle.setText("右耳检查情况");
                ll4Dialog = alert.create();
                ll4Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll4Dialog.show();
                break;
            case 5:
                // General condition works like case 1, with the chosen text sent under
                // "condition".
                if (medical5 != null && !medical5.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCategoryName().equals(medical5)) {
                            scrollAlertPsv.setSelected(i);
                        }
                    }
                } else {
                    scrollAlertPsv.setSelected(0);
                }
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical5 = pickers.getCategoryName();
                });
                scrollAlertExit.setOnClickListener(v -> ll5Dialog.cancel());
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical5 == null || medical5.equals("")) {
                        medical5 = data.get(0).getCategoryName();
                    }
                    medicalHistoryTv5.setText(medical5);
                    // Here the label is set before the map entry, unlike the other cases. Neither
                    // call depends on the other.
                    map.put("condition", medical5);
                    ll5Dialog.cancel();
                });
                scrollAlertTitle.setText("身体状况");
                ll5Dialog = alert.create();
                ll5Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll5Dialog.show();
                break;
            case 6:
                // Accompanying ear symptoms use the same 有/无 list shape as case 2. The answer is
                // reduced to a flag under "comorbidity".
                if (medical6 != null && !medical6.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCategoryName().equals(medical6)) {
                            scrollAlertPsv.setSelected(i);
                        }
                    }
                } else {
                    scrollAlertPsv.setSelected(0);
                }
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical6 = pickers.getCategoryName();
                });
                scrollAlertExit.setOnClickListener(v -> ll6Dialog.cancel());
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical6 == null || medical6.equals("")) {
                        medical6 = data.get(0).getCategoryName();
                    }
                    // "有" gives "1" and anything else gives "0", just as for "family".
                    if (medical6.equals("有")) {
                        map.put("comorbidity", "1");
                    } else {
                        map.put("comorbidity", "0");
                    }
                    medicalHistoryTv6.setText(medical6);
                    ll6Dialog.cancel();
                });
                scrollAlertTitle.setText("有无耳部伴随症？");
                ll6Dialog = alert.create();
                ll6Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll6Dialog.show();
                break;
        }
    }

    /**
     * Runs with the response of a successful bind. The Intent names ListeningDetailActivity but is
     * only used to carry the result data and is not started here. Result code 1 with extra
     * "testId", taken from the response's retData id, goes back to whoever started this screen for
     * a result, and then the screen closes.
     */
    @Override
    public void onBindTestUserSuccess(BindTestBean bindTestBean) {
        Intent intent=new Intent(this, ListeningDetailActivity.class);
        setResult(1,intent.putExtra("testId",bindTestBean.getRetData().getId()));
        finish();
    }
}
