/*
 * Shows and edits six medical-history answers for one user. It loads a record through the model,
 * fills six text rows, and on a row tap opens a picker dialog whose committed choice goes back as
 * a one-field update keyed by the record id. Each row owns an option list, a current-value string
 * (medical1 to medical6) and a dialog built on the first tap and reused after that. Every
 * successful update starts a fresh load, which rewrites the rows and the current values. Commits
 * depend on medicalHistoryBean, which only the load callback sets; before it arrives, a commit
 * sends nothing and leaves its dialog open.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.GetConfigReq;
import cn.jallevia.app.ai.bean.MedicalHistoryBean;
import cn.jallevia.app.ai.modleImp.MedicalHistoryModleImp;
import cn.jallevia.app.ai.newsListener.MedicalHistoryNewsListener;
import cn.jallevia.app.ai.view.PickerScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for the six rows and the MedicalHistoryNewsListener
 * handed to the model, so load and update results come back through onFindByHistorySuccess and
 * onUpdateHistorySuccess.
 */
public class MedicalHistoryActivity extends BaseActivity implements View.OnClickListener, MedicalHistoryNewsListener {

    /**
     * Rows ll1 to ll6 are the tap targets that open the pickers; the tv fields with the same
     * number show each answer.
     */
    @BindView(R.id.medical_history_ll1)
    LinearLayout medicalHistoryLl1;
    @BindView(R.id.medical_history_ll2)
    LinearLayout medicalHistoryLl2;
    @BindView(R.id.medical_history_ll3)
    LinearLayout medicalHistoryLl3;
    @BindView(R.id.medical_history_ll4)
    LinearLayout medicalHistoryLl4;
    @BindView(R.id.medical_history_ll5)
    LinearLayout medicalHistoryLl5;
    @BindView(R.id.medical_history_ll6)
    LinearLayout medicalHistoryLl6;
    @BindView(R.id.medical_history_tv1)
    TextView medicalHistoryTv1;
    @BindView(R.id.medical_history_tv2)
    TextView medicalHistoryTv2;
    @BindView(R.id.medical_history_tv3)
    TextView medicalHistoryTv3;
    @BindView(R.id.medical_history_tv4)
    TextView medicalHistoryTv4;
    @BindView(R.id.medical_history_tv5)
    TextView medicalHistoryTv5;
    @BindView(R.id.medical_history_tv6)
    TextView medicalHistoryTv6;

    /**
     * The one model instance used both for the load (findByHistory) and for the single-field saves
     * (updateHistory).
     */
    MedicalHistoryModleImp medicalHistoryModleImp = new MedicalHistoryModleImp();
    /**
     * Last loaded record. It is null until onFindByHistorySuccess runs, and it is the only source
     * of the id that every update sends.
     */
    MedicalHistoryBean medicalHistoryBean;

    /**
     * Each dialog is built by makeScrollDialog on the first tap of its row and then shown again as
     * it is. Preselection is therefore computed once, at creation; later reloads change medicalN
     * but not where a cached picker starts.
     */
    Dialog ll1Dialog;
    Dialog ll2Dialog;
    Dialog ll3Dialog;
    Dialog ll4Dialog;
    Dialog ll5Dialog;
    Dialog ll6Dialog;

    /**
     * Picker options for rows 1 to 6. Their order matters: a commit with no choice falls back to
     * the first entry, and preselection matches on these exact labels.
     */
    List<GetConfigReq.DatasBean> getConfigReqs1 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs2 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs3 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs4 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs5 = new ArrayList<>();
    List<GetConfigReq.DatasBean> getConfigReqs6 = new ArrayList<>();

    /**
     * Current answer per row. It is set from the loaded record, overwritten as soon as the picker
     * scrolls (even if the dialog is then exited), and sent on commit. Rows 2 and 6 hold the shown
     * label "有" or "无", not the numeric flag.
     */
    String medical1;
    String medical2;
    String medical3;
    String medical4;
    String medical5;
    String medical6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_medical_history;
    }

    @Override
    protected void initView() {
        setTitle("医疗病史");
    }

    /**
     * Fills the six fixed option lists, then starts the first load. Only the category name is set
     * on each entry, and values from the server are matched against these labels with equals. List
     * 4's third label "耳道手术" differs from list 3's "手术", so a right-ear value of "手术" leads to no
     * setSelected call.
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
        freshView();
    }

    /**
     * Builds the load query. userId always comes from the "YE" preferences, or an empty string if
     * absent, and the "id" extra decides the rest. An empty extra gives pid "null" as text and
     * flag "true"; a non-empty one, say "42", gives pid "42" and flag "false". The extra is read
     * on every call, so the reload after an update asks for the same record.
     */
    private void freshView() {
        // The launching intent must carry the "id" extra, empty or not, because isEmpty is called
        // on it directly.
        String userId = getIntent().getStringExtra("id");

        HashMap<String, String> map = new HashMap<>();

        if (userId.isEmpty()) {
            map.put("userId", getSharedPreferences("YE", MODE_PRIVATE).getString("userId", ""));
            map.put("pid", "null");
            map.put("flag", "true");
        } else {
            map.put("userId", getSharedPreferences("YE", MODE_PRIVATE).getString("userId", ""));
            map.put("pid", userId);
            map.put("flag", "false");
        }

        // Passes this activity as the listener, so the loaded record arrives in
        // onFindByHistorySuccess.
        medicalHistoryModleImp.findByHistory(this, map);
    }

    /**
     * All six rows share one listener; onClick tells them apart by view id.
     */
    @Override
    protected void initListener() {
        medicalHistoryLl1.setOnClickListener(this);
        medicalHistoryLl2.setOnClickListener(this);
        medicalHistoryLl3.setOnClickListener(this);
        medicalHistoryLl4.setOnClickListener(this);
        medicalHistoryLl5.setOnClickListener(this);
        medicalHistoryLl6.setOnClickListener(this);
    }

    /**
     * The number passed to makeScrollDialog equals the row and selects its branch there. A
     * non-null dialog field means that row's dialog was already built, so it is only shown again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Inflates scroll_alert and loads the list into the picker. Then, for the given type, it
     * preselects the current value, copies each picker change into the matching medicalN, makes
     * exit cancel and commit send the update, sets the title, and creates, stores and shows the
     * dialog. The button lambdas cancel through the dialog field, which is assigned before show,
     * so it is set by the time either button can be pressed. A type outside 1 to 6 inflates the
     * layout but creates and shows nothing.
     */
    private void makeScrollDialog(int type, List<GetConfigReq.DatasBean> list) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.scroll_alert, null);
        PickerScrollView scrollAlertPsv = dialog.findViewById(R.id.scroll_alert_psv);
        scrollAlertPsv.setData(list);

        TextView scrollAlertTitle = dialog.findViewById(R.id.scroll_alert_title);
        TextView scrollAlertExit = dialog.findViewById(R.id.scroll_alert_exit);
        TextView scrollAlertCommit = dialog.findViewById(R.id.scroll_alert_commit);


        // The builder applies its settings at create(), so the view is attached here, before any
        // branch calls create.
        normalDialog.setView(dialog);

        switch (type) {
            case 1:

                // With no current value, the first entry is preselected, the same one commit falls
                // back to. Otherwise each index whose label equals the value is selected. Labels
                // are unique within every list, so this makes at most one call, and none when the
                // value is not a listed label.
                if (medical1 == null || medical1.equals("")) {
                    scrollAlertPsv.setSelected(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryName().equals(medical1))
                            scrollAlertPsv.setSelected(i);

                    }
                }

                // Records the choice at once rather than on commit, so it survives exit and is
                // what a later commit sends.
                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical1 = pickers.getCategoryName();
                });

                // Cancel only hides the dialog; the cached instance and medical1 keep their state.
                scrollAlertExit.setOnClickListener(v -> {
                    ll1Dialog.cancel();
                });
                scrollAlertCommit.setOnClickListener(v -> {
                    // With nothing chosen, the first entry is used, the one the picker shows.
                    if (medical1 == null || medical1.equals("")) {
                        medical1 = list.get(0).getCategoryName();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    // Without a loaded record there is no id, so the handler returns before
                    // sending and the dialog stays open. medical1 may already hold the fallback
                    // label assigned just above.
                    if (medicalHistoryBean == null) return;
                    // The label text itself is stored, e.g. "半年" when the third entry is chosen.
                    map.put("hearingLoss", medical1);
                    map.put("id", medicalHistoryBean.getRetData().getId());
                    // A successful save calls onUpdateHistorySuccess, which reloads the record.
                    medicalHistoryModleImp.updateHistory(this, map);
                    ll1Dialog.cancel();
                });

                scrollAlertTitle.setText("听力下降多久了？");
                // Stored before show, so the exit and commit handlers can reach it and the next
                // tap on row 1 shows it again instead of building a new one.
                ll1Dialog = normalDialog.create();
                // Clears the window's default background, so only the inflated layout's own
                // drawing shows.
                ll1Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll1Dialog.show();
                break;
            case 2:

                // Same preselection as row 1, against "有" and "无".
                if (medical2 == null || medical2.equals("")) {
                    scrollAlertPsv.setSelected(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryName().equals(medical2))
                            scrollAlertPsv.setSelected(i);

                    }
                }

                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical2 = pickers.getCategoryName();

                });

                scrollAlertExit.setOnClickListener(v -> {
                    ll2Dialog.cancel();
                });
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical2 == null || medical2.equals("")) {
                        medical2 = list.get(0).getCategoryName();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    if (medicalHistoryBean == null) return;
                    // Converts the label to the flag the record keeps: "有" sends "1" and anything
                    // else sends "0". This is the inverse of onFindByHistorySuccess, which shows
                    // "无" for 0 and "有" otherwise.
                    if (medical2.equals("有")) {
                        map.put("family", "1");
                    } else {
                        map.put("family", "0");
                    }
                    map.put("id", medicalHistoryBean.getRetData().getId());
                    medicalHistoryModleImp.updateHistory(this, map);
                    ll2Dialog.cancel();
                });

                scrollAlertTitle.setText("有无家族病史？");
                ll2Dialog = normalDialog.create();
                ll2Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll2Dialog.show();
                break;
            case 3:

                if (medical3 == null || medical3.equals("")) {
                    scrollAlertPsv.setSelected(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryName().equals(medical3))
                            scrollAlertPsv.setSelected(i);

                    }
                }

                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical3 = pickers.getCategoryName();
                });

                scrollAlertExit.setOnClickListener(v -> {
                    ll3Dialog.cancel();
                });
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical3 == null || medical3.equals("")) {
                        medical3 = list.get(0).getCategoryName();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    if (medicalHistoryBean == null) return;
                    // The left-ear result goes out as its label, as hearingLoss does.
                    map.put("leftEar", medical3);
                    map.put("id", medicalHistoryBean.getRetData().getId());
                    medicalHistoryModleImp.updateHistory(this, map);
                    ll3Dialog.cancel();
                });

                scrollAlertTitle.setText("左耳检查情况");
                ll3Dialog = normalDialog.create();
                ll3Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll3Dialog.show();
                break;
            case 4:

                if (medical4 == null || medical4.equals("")) {
                    scrollAlertPsv.setSelected(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryName().equals(medical4))
                            scrollAlertPsv.setSelected(i);

                    }
                }

                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical4 = pickers.getCategoryName();
                });

                scrollAlertExit.setOnClickListener(v -> {
                    ll4Dialog.cancel();
                });
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical4 == null || medical4.equals("")) {
                        medical4 = list.get(0).getCategoryName();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    if (medicalHistoryBean == null) return;
                    // The right-ear result, drawn from list 4, goes out as its label.
                    map.put("rightEar", medical4);
                    map.put("id", medicalHistoryBean.getRetData().getId());
                    medicalHistoryModleImp.updateHistory(this, map);
                    ll4Dialog.cancel();
                });

                scrollAlertTitle.setText("右耳检查情况");
                ll4Dialog = normalDialog.create();
                ll4Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll4Dialog.show();
                break;
            case 5:

                if (medical5 == null || medical5.equals("")) {
                    scrollAlertPsv.setSelected(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryName().equals(medical5))
                            scrollAlertPsv.setSelected(i);

                    }
                }

                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical5 = pickers.getCategoryName();
                });

                scrollAlertExit.setOnClickListener(v -> {
                    ll5Dialog.cancel();
                });
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical5 == null || medical5.equals("")) {
                        medical5 = list.get(0).getCategoryName();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    if (medicalHistoryBean == null) return;
                    // Body condition goes out as its label, e.g. "高血压".
                    map.put("condition", medical5);
                    map.put("id", medicalHistoryBean.getRetData().getId());
                    medicalHistoryModleImp.updateHistory(this, map);
                    ll5Dialog.cancel();
                });

                scrollAlertTitle.setText("身体状况");
                ll5Dialog = normalDialog.create();
                ll5Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll5Dialog.show();
                break;
            case 6:

                if (medical6 == null || medical6.equals("")) {
                    scrollAlertPsv.setSelected(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryName().equals(medical6))
                            scrollAlertPsv.setSelected(i);

                    }
                }

                scrollAlertPsv.setOnSelectListener(pickers -> {
                    medical6 = pickers.getCategoryName();
                });

                scrollAlertExit.setOnClickListener(v -> {
                    ll6Dialog.cancel();
                });
                scrollAlertCommit.setOnClickListener(v -> {
                    if (medical6 == null || medical6.equals("")) {
                        medical6 = list.get(0).getCategoryName();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    if (medicalHistoryBean == null) return;
                    // Same label-to-flag mapping as row 2: "有" sends "1", else "0".
                    if (medical6.equals("有")) {
                        map.put("comorbidity", "1");
                    } else {
                        map.put("comorbidity", "0");
                    }
                    map.put("id", medicalHistoryBean.getRetData().getId());
                    medicalHistoryModleImp.updateHistory(this, map);
                    ll6Dialog.cancel();
                });

                scrollAlertTitle.setText("有无耳部伴随症？");
                ll6Dialog = normalDialog.create();
                ll6Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ll6Dialog.show();
                break;
        }
    }

    /**
     * Stores the record, which enables commits, then fills the six rows and resets all six current
     * values. family and comorbidity are numbers: 0 shows "无" and any other value shows "有".
     * Worked example: family 1 shows "有", medical2 becomes "有", row 2 preselects index 0 when
     * first built, and an unchanged commit sends family "1".
     */
    @Override
    public void onFindByHistorySuccess(MedicalHistoryBean medicalHistoryBean) {
        this.medicalHistoryBean = medicalHistoryBean;

        medicalHistoryTv1.setText(medicalHistoryBean.getRetData().getHearingLoss());
        if (medicalHistoryBean.getRetData().getFamily() == 0) {
            medicalHistoryTv2.setText("无");
        } else {
            medicalHistoryTv2.setText("有");
        }
        medicalHistoryTv3.setText(medicalHistoryBean.getRetData().getLeftEar());
        medicalHistoryTv4.setText(medicalHistoryBean.getRetData().getRightEar());
        medicalHistoryTv5.setText(medicalHistoryBean.getRetData().getCondition());
        if (medicalHistoryBean.getRetData().getComorbidity() == 0) {
            medicalHistoryTv6.setText("无");
        } else {
            medicalHistoryTv6.setText("有");
        }

        // These assignments discard any scrolled but uncommitted choices. After a reload, a commit
        // sends what the server returned unless the picker moves again.
        medical1 = medicalHistoryBean.getRetData().getHearingLoss();
        // Rows 2 and 6 are read back from their text views so that the values are labels, which
        // preselection and the commit mapping compare against.
        medical2 = medicalHistoryTv2.getText().toString();
        medical3 = medicalHistoryBean.getRetData().getLeftEar();
        medical4 = medicalHistoryBean.getRetData().getRightEar();
        medical5 = medicalHistoryBean.getRetData().getCondition();
        medical6 = medicalHistoryTv6.getText().toString();

    }

    /**
     * Each successful save reloads, keeping the bean, the rows and the current values in step with
     * the stored record.
     */
    @Override
    public void onUpdateHistorySuccess() {
        freshView();
    }
}
