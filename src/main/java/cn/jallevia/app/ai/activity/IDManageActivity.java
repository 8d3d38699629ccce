/*
 * Manages the signed-in account: it shows the avatar, a masked phone number and whether a WeChat
 * openId is stored, and lets the user change the password, replace the avatar or cancel the
 * account. A new avatar comes from the camera or the gallery through onActivityResult and is
 * uploaded with updataFile. On success, the returned address is saved in the "YE" preferences,
 * sent to the server through changeUserMessage and displayed. Cancelling the account calls
 * cancelUserMessage. Its success callback wipes the preferences except the phone number and
 * relaunches the app from its launch intent.
 */
package cn.jallevia.app.ai.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.baseActivity.BaseActivity;
import cn.jallevia.app.ai.bean.UpDateFileBean;
import cn.jallevia.app.ai.modleImp.IdManageModleImp;
import cn.jallevia.app.ai.newsListener.IdManageNewsListener;
import cn.jallevia.app.ai.util.FileUtils;
import cn.jallevia.app.ai.util.GlideUtil;
import cn.jallevia.app.ai.view.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IDManageActivity extends BaseActivity implements View.OnClickListener, IdManageNewsListener
{

    @BindView(R.id.idmanage_head_img)
    ImageView idmanageHeadImg;
    @BindView(R.id.id_manage_make_head)
    LinearLayout idManageMakeHead;
    @BindView(R.id.idmanage_user_phone)
    TextView idmanageUserPhone;
    @BindView(R.id.idmanage_change_password)
    LinearLayout idmanageChangePassword;
    @BindView(R.id.idmanage_bandwechat)
    TextView idmangeBandwechat;
    @BindView(R.id.idmanage_cancel)
    LinearLayout idmanage_cancel;

    IdManageModleImp idManageModleImp = new IdManageModleImp();
    /**
     * Avatar picker dialog, built once by showDialog and reused on later taps.
     */
    Dialog dialog;

    /**
     * Request codes 1 and 2 tell camera and gallery results apart in onActivityResult; 444 and 555
     * label the two permission requests.
     */
    final private static int REQUEST_TAKE_PHOTO = 1;
    final private static int REQUEST_TAKE_PIC = 2;
    final private static int CAMERA_PERMISSIONS_REQUEST_CODE = 444;
    final private static int STORAGE_PERMISSIONS_REQUEST_CODE = 555;
    /**
     * Absolute path of the latest capture file, copied into url when the camera returns RESULT_OK.
     */
    private String mCurrentPhotoPath;
    private String url;
    /**
     * File to upload. It is set before the camera starts or when the gallery returns, and set back
     * to null after each upload.
     */
    private File photoFile;
    /**
     * Full stored phone number, passed to AuthCodeActivity when the user changes the password.
     */
    String mobile;

    @Override
    protected int intiLayout()
    {
        return R.layout.activity_idmanage;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView()
    {
        setTitle("账号管理");
    }

    @Override
    public void initData()
    {

        //头像
        SharedPreferences sf = getSharedPreferences("YE", MODE_PRIVATE);
        String headimg = sf.getString("headImg", "");
        // An empty stored address shows the bundled default avatar instead of loading through
        // Glide.
        if (headimg == null || headimg.equals(""))
            idmanageHeadImg.setImageResource(R.mipmap.user_head);
        else GlideUtil.ShowCircleImg(this, headimg, idmanageHeadImg);

        //手机号
        mobile = sf.getString("mobile", "");
        if (!mobile.equals("")) {
            // Keeps the first three characters and everything from index 7, so "13812345678"
            // becomes "138****5678". A number shorter than seven characters throws
            // StringIndexOutOfBoundsException.
            String mobile_hide = mobile.substring(0, 3) + "****" + mobile.substring(7);
            idmanageUserPhone.setText(mobile_hide);
        }


        String wechat = sf.getString("openId", "");
        // Any non-empty stored openId counts as a bound WeChat account.
        if (wechat.equals(""))
        {
            idmangeBandwechat.setText("否");
        } else
        {
            idmangeBandwechat.setText("是");
        }

    }

    @Override
    protected void initListener()
    {
        idManageMakeHead.setOnClickListener(this::onClick);
        idmanageChangePassword.setOnClickListener(this::onClick);
        idmanage_cancel.setOnClickListener(this::onClick);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.idmanage_change_password:
                startActivity(new Intent(IDManageActivity.this, AuthCodeActivity.class).putExtra("phone", mobile));
                break;
            case R.id.id_manage_make_head:
                // The first tap builds and shows the dialog; later taps show the same instance.
                if (dialog == null)
                {
                    showDialog();
                } else
                {
                    dialog.show();
                }
                break;
            case R.id.idmanage_cancel:
                showCancelDialog();
                break;
        }
    }

    private void showCancelDialog() {
        // Confirming only sends the userId to cancelUserMessage; the local cleanup happens in
        // onCancelUserMessageSuccess.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定注销账号吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> parmas = new HashMap<>();
                parmas.put("userId", getSharedPreferences("YE", 0).getString("userId", ""));
                idManageModleImp.cancelUserMessage(IDManageActivity.this, parmas);
                dialog.dismiss();
            }
        }).create().show();


    }

    public void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each option closes the dialog after starting its action; the exit option only closes it.
        View view = inflater.inflate(R.layout.make_head_alert, null);
        //    设置我们自己定义的布局文件作为弹出框的Content
        builder.setView(view);

        TextView make_head_alert_by_camera = view.findViewById(R.id.make_head_alert_by_camera);
        make_head_alert_by_camera.setOnClickListener(v -> {
            dispatchTakePictureIntent();
            dialog.cancel();
        });

        TextView make_head_alert_by_photo = view.findViewById(R.id.make_head_alert_by_photo);
        make_head_alert_by_photo.setOnClickListener(v -> {
            setOpenPic();
            dialog.cancel();
        });


        TextView make_head_alert_exit = view.findViewById(R.id.make_head_alert_exit);
        make_head_alert_exit.setOnClickListener(v -> {
            dialog.cancel();
        });

        dialog = builder.create();
        //修改dialog的弹出背景为透明色
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();

    }

    private void dispatchTakePictureIntent()
    {
        // Camera capture needs both CAMERA and READ_EXTERNAL_STORAGE. If either is missing, both
        // are requested and no photo is taken on this tap.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
        {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Does nothing when no app can handle image capture.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                try
                {
                    photoFile = createImageFile();
                } catch (IOException ex)
                {
                    photoFile = null;
                    Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show();
                }

                if (photoFile != null)
                {
                    // The authority string must match a FileProvider declared for this app,
                    // otherwise getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "cn.jallevia.app.ai.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    List<ResolveInfo> resInfoList =
                            getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Grants read and write access on the output URI to every app that can handle
                    // the capture, so the camera app can write into this app's file.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        } else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
            {
                Toast.makeText(this, "您已经拒绝过一次", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    private void setOpenPic()
    {
        // Picking from the gallery needs only READ_EXTERNAL_STORAGE; without it the permission is
        // requested and the gallery does not open.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            // 打开本地图库
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_TAKE_PIC);
        } else
        {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSIONS_REQUEST_CODE);
        }
    }

    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera result carries no image data, because the picture was already written to
        // photoFile through the EXTRA_OUTPUT URI.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)
        {
            url = mCurrentPhotoPath;
            if (photoFile != null)
            {
                idManageModleImp.updataFile(this, photoFile);
                // Cleared after upload so that a later failed capture cannot upload this picture
                // again.
                photoFile = null;
            } else Toast.makeText(MyApplication.context, "文件获取失败", Toast.LENGTH_SHORT).show();
        }

        if (requestCode == REQUEST_TAKE_PIC && resultCode == RESULT_OK)
        {
            //从图库返回后, 获取到照片的文件
            photoFile =
                    FileUtils.getFileByUri(data.getData());
            if (photoFile != null)
            {
                idManageModleImp.updataFile(this, photoFile);
                photoFile = null;
            } else Toast.makeText(MyApplication.context, "文件获取失败", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onUpdateFileSuccess(UpDateFileBean bean)
    {
        //保存本地
        SharedPreferences.Editor ut = getSharedPreferences("YE", Context.MODE_PRIVATE).edit();
        ut.putString("headImg", bean.getRetData());
        ut.commit();

        //修改服务器
        HashMap<String, String> parmas = new HashMap<>();
        // The server update identifies the user under the key id, using the userId value from the
        // preferences.
        parmas.put("id", getSharedPreferences("YE", 0).getString("userId", ""));
        parmas.put("img", bean.getRetData());
        idManageModleImp.changeUserMessage(this, parmas);

        GlideUtil.ShowCircleImg(this, bean.getRetData(), idmanageHeadImg);
    }

    @Override
    public void onChangeUserMessageSuccess()
    {
        Toast.makeText(MyApplication.context, "设置成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelUserMessageSuccess() {
        Toast.makeText(MyApplication.context, "注销成功", Toast.LENGTH_SHORT).show();
        // The phone number is read before clear() and written back, so mobile is the only key that
        // survives the wipe; commit writes synchronously.
        SharedPreferences.Editor ut = MyApplication.context.getSharedPreferences("YE", Context.MODE_PRIVATE).edit();
        String phone = MyApplication.context.getSharedPreferences("YE", Context.MODE_PRIVATE).getString("mobile","");

        ut.clear();
        ut.putString("mobile",phone);
        ut.commit();

        // Restarts the app from its launch intent with FLAG_ACTIVITY_CLEAR_TASK, started from the
        // application context rather than from this activity.
        Intent intent = MyApplication.context.getPackageManager()
                .getLaunchIntentForPackage( MyApplication.context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.context.startActivity(intent);
    }
}
