/*
 * Lets the user view and edit an address made of province, city, district and a free-text detail
 * line. A local city_code.json file is parsed into a province→city→area tree, and the stored
 * address is requested through AddressMessageModleImp. onFindAddressSuccess then fills the screen
 * and builds the three picker lists from that tree, using the current province and city. Each row
 * opens a cached scroll-picker dialog whose commit sends an update. When the model reports the
 * update, the address is fetched again, which rebuilds the lists and discards the cached dialogs.
 * City needs a province and district needs a city, and changing a higher level blanks the levels
 * below it.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.AddressBean;
import cn.jallevia.app.ai.bean.AddressMessageBean;
import cn.jallevia.app.ai.bean.GetConfigReq;
import cn.jallevia.app.ai.modleImp.AddressMessageModleImp;
import cn.jallevia.app.ai.newsListener.AddressMessageNewsListener;
import cn.jallevia.app.ai.util.GetJsonDataUtil;
import cn.jallevia.app.ai.view.PickerScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地址信息修改
 */
public class AddressMessageActivity extends BaseActivity implements View.OnClickListener, AddressMessageNewsListener {

    @BindView(R.id.address_message_address_et)
    EditText addressMessageAddressEt;

    /**
     * Names of the current selection. They are filled from the loaded address and changed by the
     * pickers.
     */
    String province;
    String city;
    String district;


    /**
     * Each dialog is built on the first tap and reused, until a fresh load sets it back to null.
     */
    Dialog provinceDialog;
    Dialog cityDialog;
    Dialog districtDialog;

    /**
     * Picker entries carry only a category name. provinces stays null until the first successful
     * load, so a tap on the province row before then does nothing.
     */
    List<GetConfigReq.DatasBean> provinces;
    List<GetConfigReq.DatasBean> citys;
    List<GetConfigReq.DatasBean> districts;


    @BindView(R.id.address_message_province_tv)
    TextView addressMessageProvinceTv;
    @BindView(R.id.address_message_province_ll)
    LinearLayout addressMessageProvinceLl;
    @BindView(R.id.address_message_city_tv)
    TextView addressMessageCityTv;
    @BindView(R.id.address_message_city_ll)
    LinearLayout addressMessageCityLl;
    @BindView(R.id.address_message_district_tv)
    TextView addressMessageDistrictTv;
    @BindView(R.id.address_message_district_ll)
    LinearLayout addressMessageDistrictLl;

    AddressMessageModleImp addressMessageModleImp = new AddressMessageModleImp();
    /**
     * Tree parsed from city_code.json. It is an empty list until initData replaces it.
     */
    List<AddressBean> addressBeans = new ArrayList<>();

    /**
     * Last loaded address. Its id is sent with every update, and onStop checks it for null.
     */
    AddressMessageBean addressMessageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setTitle("地址信息");
    }

    @Override
    public void initData() {
        // The file is parsed before freshView runs, so addressBeans is ready when
        // onFindAddressSuccess builds lists from it.
        String json = new GetJsonDataUtil().getJson(this, "city_code.json");//获取city_code.json文件数据

        addressBeans = new Gson().fromJson(json, new TypeToken<ArrayList<AddressBean>>() {
        }.getType());


        freshView();
    }

    private void freshView() {
        // With an empty "id" extra, the request carries pid "null" and flag "true". Otherwise pid
        // is the id and flag is "false". userId always comes from the "YE" preferences and
        // defaults to "".
        String id = getIntent().getStringExtra("id");
        HashMap<String, String> map = new HashMap<>();
        if (id.isEmpty()) {
            map.put("userId", getSharedPreferences("YE", MODE_PRIVATE).getString("userId", ""));
            map.put("pid", "null");
            map.put("flag", "true");
        } else {
            map.put("userId", getSharedPreferences("YE", MODE_PRIVATE).getString("userId", ""));
            map.put("pid", id);
            map.put("flag", "false");
        }
        addressMessageModleImp.findAddress(AddressMessageActivity.this, map);
    }

    @Override
    protected void initListener() {
        addressMessageProvinceLl.setOnClickListener(this::onClick);
        addressMessageCityLl.setOnClickListener(this::onClick);
        addressMessageDistrictLl.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_message_province_ll:
                if (provinces == null) {
                    break;
                }
                if (provinceDialog == null) {
                    makeScrollDialog(1, provinces);
                } else {
                    provinceDialog.show();
                }
                break;
            case R.id.address_message_city_ll:
                // Example: with province "" a tap on the city row only shows the toast and opens
                // nothing.
                if (province != null && !province.equals("")) {
                    if (cityDialog == null) {
                        makeScrollDialog(2, citys);
                    } else {
                        cityDialog.show();
                    }
                } else {
                    Toast.makeText(AddressMessageActivity.this, "请先选择省份", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.address_message_district_ll:
                if (city != null && !city.equals("")) {
                    if (districtDialog == null) {
                        makeScrollDialog(3, districts);
                    } else {
                        districtDialog.show();
                    }
                } else {
                    Toast.makeText(AddressMessageActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFindAddressSuccess(AddressMessageBean addressMessageBean) {
        this.addressMessageBean = addressMessageBean;
        addressMessageProvinceTv.setText(addressMessageBean.getRetData().getProvince() + "");
        addressMessageCityTv.setText(addressMessageBean.getRetData().getCity());
        addressMessageDistrictTv.setText(addressMessageBean.getRetData().getArea());
        addressMessageAddressEt.setText(addressMessageBean.getRetData().getDetailedadd());
        province = addressMessageBean.getRetData().getProvince();
        city = addressMessageBean.getRetData().getCity();
        district = addressMessageBean.getRetData().getArea();


        provinces = new ArrayList<>();
        // Every province in the tree becomes one entry, in file order.
        for (int i = 0; i < addressBeans.size(); i++) {
            provinces.add(new GetConfigReq.DatasBean());
            provinces.get(i).setCategoryName(addressBeans.get(i).getName());
        }

        citys = new ArrayList<>();
        // Cities are taken only from the tree node whose name equals the current province. An
        // unmatched name leaves citys empty.
        if (province != null && !province.equals("")) {
            for (int i = 0; i < addressBeans.size(); i++) {
                if (province.equals(addressBeans.get(i).getName())) {
                    for (int i1 = 0; i1 < addressBeans.get(i).getCity().size(); i1++) {
                        citys.add(new GetConfigReq.DatasBean());
                        citys.get(i1).setCategoryName(addressBeans.get(i).getCity().get(i1).getName());
                    }
                }
            }
        }

        districts = new ArrayList<>();
        // Districts come from the city node that matches both the current province and the current
        // city.
        if (city != null && !city.equals("")) {
            for (int i = 0; i < addressBeans.size(); i++) {
                if (province.equals(addressBeans.get(i).getName())) {
                    for (int i1 = 0; i1 < addressBeans.get(i).getCity().size(); i1++) {
                        if (city.equals(addressBeans.get(i).getCity().get(i1).getName())) {
                            for (int i2 = 0; i2 < addressBeans.get(i).getCity().get(i1).getArea().size(); i2++) {
                                districts.add(new GetConfigReq.DatasBean());
                                districts.get(i2).setCategoryName(addressBeans.get(i).getCity().get(i1).getArea().get(i2).getName());
                            }
                        }
                    }
                }
            }
        }
        // Dropping the cached dialogs makes the next tap rebuild them from the new lists and
        // preselect the new values.
        provinceDialog = null;
        cityDialog = null;
        districtDialog = null;
    }

    @Override
    public void onUpdateAddressSuccess() {
        // Reloading after each update keeps the labels, lists and dialogs in line with the saved
        // address.
        freshView();
    }

    /**
     * type 1, 2 and 3 select the province, city or district picker. Each call inflates a fresh
     * layout, gives the list to the PickerScrollView and stores the created dialog in the matching
     * field.
     */
    private void makeScrollDialog(int type, List list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddressMessageActivity.this);
        View addressScrollLayout = LayoutInflater.from(AddressMessageActivity.this).inflate(R.layout.address_scroll_alert, null);
        PickerScrollView psv;
        psv = addressScrollLayout.findViewById(R.id.address_scroll_alert_psv);
        psv.setData(list);
        TextView exit = addressScrollLayout.findViewById(R.id.address_scroll_alert_exit);
        TextView commit = addressScrollLayout.findViewById(R.id.address_scroll_alert_commit);

        builder.setView(addressScrollLayout);
        switch (type) {
            case 1:
                // The picker preselects the index of the entry whose name equals the current
                // value, or index 0 when no value is set.
                if (province == null || province.equals("")) {
                    psv.setSelected(0);
                } else {
                    for (int i = 0; i < provinces.size(); i++) {
                        if (provinces.get(i).getCategoryName().equals(province)) {
                            psv.setSelected(i);
                        }
                    }
                }
                // Scrolling only records the choice; the field is written when commit is pressed.
                final String[] picked = {null};
                psv.setOnSelectListener(bean -> picked[0] = bean.getCategoryName());
                exit.setOnClickListener(view -> provinceDialog.cancel());
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Changing province blanks city and district. Example: committing province
                        // X sends province X with city "" and area "".
                        city = "";
                        district = "";
                        if (picked[0] != null) {
                            province = picked[0];
                        }
                        if (province == null || province.equals("")) {
                            // If nothing was picked, the first entry is used, the one the
                            // picker shows.
                            province = provinces.get(0).getCategoryName();
                        }
                        // All three picker commits send the same five keys with false as the last
                        // argument. onStop sends only detailedadd and id, with true.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("countrie", "中国");
                        map.put("province", province);
                        map.put("city", city);
                        map.put("area", district);
                        map.put("id", addressMessageBean.getRetData().getId());
                        addressMessageModleImp.updateAddress(AddressMessageActivity.this, map, false);

                        // The dialog is cancelled right after the request is issued. The labels
                        // change when onUpdateAddressSuccess reloads the address.
                        provinceDialog.cancel();
                    }
                });
                provinceDialog = builder.create();
                provinceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                provinceDialog.show();

                break;
            case 2:
                if (city == null || city.equals("")) {
                    psv.setSelected(0);
                } else {
                    for (int i = 0; i < citys.size(); i++) {
                        if (citys.get(i).getCategoryName().equals(city)) {
                            psv.setSelected(i);
                        }
                    }
                }

                // Unlike the province picker, scrolling here writes city straight away, so commit
                // sends whichever entry was last scrolled to.
                psv.setOnSelectListener(bean -> city = bean.getCategoryName());
                exit.setOnClickListener(view -> cityDialog.cancel());
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new city blanks district, so a district has to be picked again.
                        district = "";
                        if (city == null || city.equals("")) {
                            // If no city was set and the picker was never scrolled, the first city
                            // in the list is sent.
                            city = citys.get(0).getCategoryName();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("countrie", "中国");
                        map.put("province", province);
                        map.put("city", city);
                        map.put("area", district);
                        map.put("id", addressMessageBean.getRetData().getId());
                        addressMessageModleImp.updateAddress(AddressMessageActivity.this, map, false);

                        cityDialog.cancel();
                    }
                });
                cityDialog = builder.create();
                cityDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                cityDialog.show();
                break;
            case 3:
                if (district == null || district.equals("")) {
                    psv.setSelected(0);
                } else {
                    for (int i = 0; i < districts.size(); i++) {
                        if (districts.get(i).getCategoryName().equals(district)) {
                            psv.setSelected(i);
                        }
                    }
                }
                // As with city, the scrolled entry is written to district at once.
                psv.setOnSelectListener(bean -> district = bean.getCategoryName());
                exit.setOnClickListener(view -> districtDialog.cancel());
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (district == null || district.equals("")) {
                            // Same first-entry fallback as for province and city.
                            district = districts.get(0).getCategoryName();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("countrie", "中国");
                        map.put("province", province);
                        map.put("city", city);
                        map.put("area", district);
                        map.put("id", addressMessageBean.getRetData().getId());
                        addressMessageModleImp.updateAddress(AddressMessageActivity.this, map, false);

                        districtDialog.cancel();
                    }
                });
                districtDialog = builder.create();
                districtDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                districtDialog.show();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 地址尚未加载成功时没有可更新的记录
        if (addressMessageBean == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Only the detail text and the record id are sent here. Province, city and district are
        // saved by the picker commits.
        map.put("detailedadd", addressMessageAddressEt.getText().toString());
        map.put("id", addressMessageBean.getRetData().getId());
        addressMessageModleImp.updateAddress(AddressMessageActivity.this, map, true);
    }

    @Override
    protected int intiLayout() {
        return R.layout.activity_address_message;
    }
}
