/*
 * Shows the logged-in user's profile and lets the user change the head photo. A tap on the photo
 * row opens the gallery (request 12), and the picked image goes to the system crop activity
 * (request 13), which writes a 250×250 JPEG to cropUri. processSelectedImage then decodes that
 * file, re-saves it as a new image file, shows it and uploads it as a multipart PUT through the
 * Volley queue made in onCreate. On a success response the activity sets result 1100 with the
 * bitmap under "photo", which the profile fragment uses to refresh its image. fileParams and
 * textParams are the maps the upload request reads for its body.
 */
package com.fenlazo.toilet.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.javabean.LoginInfoBean;
import com.fenlazo.net.JsonUploadRequest;
import com.fenlazo.net.MultipartHurlStack;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.fenlazo.utils.ImageUtils;
import com.fenlazo.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends Activity implements View.OnClickListener {
    /**
     * Made in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    UserinfoActivity activity;
    Button backButton;
    Button okButton;
    TextView loginNameText;
    TextView nameText;
    TextView phoneText;
    TextView emailText;
    // 头像
    RoundedImageView headPhoto;
    SystemGlobalVar globalVar;
    LinearLayout loginNameLayout;
    LinearLayout headPhotoLayout;
    LinearLayout passwordLayout;
    LinearLayout phoneLayout;
    LinearLayout emailLayout;
    @BindView(R.id.tv_org)
    TextView tv_org;

    /**
     * Set in cropImage before the crop activity starts and read by processSelectedImage after
     * request 13 returns. The crop therefore has to be started from cropImage for the read to find
     * its file.
     */
    Uri cropUri;

    // 头像
    private File headPhotoFile;
    String displayName = null;
    /**
     * Filled from a processed photo's file name only while it is empty, so later uploads leave the
     * first name in place.
     */
    String photoFileName = null;
    String photoPath = null;
    Bitmap bitmap = null;
    /**
     * Keyed by file name. Holds only the latest processed image, so each upload carries that one
     * file.
     */
    Map<String, File> fileParams = new HashMap<String, File>();
    /**
     * Returned by the request's getStringParams. This class adds no entries to it, so the upload
     * body holds only the file from fileParams.
     */
    Map<String, String> textParams = new HashMap<String, String>();

    private void initViews() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("个人信息");
        okButton = (Button) findViewById(R.id.ok);
        okButton.setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.fanhui);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headPhoto = (RoundedImageView) findViewById(R.id.iv_head_photo);
        globalVar = (SystemGlobalVar) getApplicationContext();
        LoginInfoBean loginInfo = globalVar.getLoginInfo();


        headPhotoLayout = (LinearLayout) findViewById(R.id.ll_head_photo);
        loginNameText = (TextView) findViewById(R.id.tv_login_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        emailText = (TextView) findViewById(R.id.tv_email);
        loginNameText.setText(loginInfo.getLoginName());
        nameText = (TextView) findViewById(R.id.tv_name);

        nameText.setText(loginInfo.getName());
        headPhoto = (RoundedImageView) findViewById(R.id.iv_head_photo);

        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        loginNameLayout = (LinearLayout) findViewById(R.id.ll_login_name);

        headPhotoLayout.setOnClickListener(this); // 设置头像
        passwordLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        String storageState = Environment.getExternalStorageState();

        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // Relies on activity having been set in onCreate before initViews runs. The file goes
            // in the external cache when external storage is mounted and in the internal cache
            // otherwise, and only the request-11 branch of onActivityResult reads it.
            headPhotoFile = new File(activity.getExternalCacheDir(), "headPhoto.jpg");
        } else {
            headPhotoFile = new File(activity.getCacheDir(), "headPhoto.jpg");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_photo:
                pickImageFromGallery();
                break;

        }
    }

    /**
     * open the system gallery to pick an image
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result comes back to onActivityResult as request 12, which passes the picked image
        // URI to cropImage.
        startActivityForResult(intent, 12);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 11 only the result code is checked. For every other request, a null data
        // intent returns here before the switch.
        if (requestCode == 11) {
            if (resultCode != RESULT_OK) {
                return;
            }
        } else if (data == null) {
            return;
        }

        // 对照片的传回进行判断
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    if (headPhotoFile == null || !headPhotoFile.exists()) {
                        return;
                    }
                    bitmap = ImageUtils.loadBitmap(headPhotoFile.getAbsolutePath());
                } else {
                    return;
                }
                break;
            case 12:
                if (data != null) {
                    Uri uri = data.getData(); // 获取图片所对应的uri
                    // Request 12 returns right after starting the crop; the image is processed
                    // only when the crop's request 13 comes back.
                    cropImage(uri);
                }
                return;
            case 13:
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                // Goes on to processSelectedImage, which reads the cropped image from cropUri
                // rather than from these extras.
                break;
            default:
                return;

        }
        // Reached only from requests 11 and 13.
        processSelectedImage();
    }

    private void processSelectedImage() {
        // Reset first so that a failure anywhere in the try leaves photoPath null and the check
        // below stops the upload. Clearing fileParams keeps only this image in the upload.
        photoPath = null;
        fileParams.clear();
        try {
            // Reads the file the crop activity wrote to cropUri. If it is missing,
            // FileNotFoundException is printed and photoPath stays null, so the toast below shows.
            InputStream in = getContentResolver().openInputStream(cropUri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // 将裁剪后的图片重新保存到本地
            File smallIconFile = ImageUtils.createImageFile(activity, "");
            FileOutputStream out = new FileOutputStream(smallIconFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            photoPath = smallIconFile.getAbsolutePath();

            fileParams.put(smallIconFile.getName(), smallIconFile);
            headPhoto.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }


        if (TextUtils.isEmpty(photoPath)) {
            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(photoFileName)) {
            File file = new File(photoPath);
            photoFileName = file.getName();
        }
        uploadHeadPhoto();

    }

    /**
     * 上传头像到服务器
     */
    private void uploadHeadPhoto() {

        // The session token is appended to the path as ";JSESSIONID=<token>" and is also sent as a
        // cookie further below.
        String url = ServerUrls.TOILET_URL +
                "a/sys/user/appUploadHeadPhoto;JSESSIONID=" + globalVar
                .getToken();
        JsonUploadRequest uploadRequest = new JsonUploadRequest(Request.Method.PUT, url,
                new Response.Listener<JSONObject>() {
                    // Called from onResponse. A "success" of true records result 1100 with the
                    // bitmap so the calling fragment can show the new photo. A response without a
                    // "success" key throws JSONException, which is only printed.
                    public void deliverJson(JSONObject response) {
                        Log.i("UserinfoActivity", " on response json" + response.toString());
                        try {
                            if (response.getBoolean("success")) {
                                ToastUtils.show(activity, "保存成功", Toast.LENGTH_SHORT);
                                Intent localIntent = new Intent();
                                localIntent.putExtra("photo",bitmap);
                                // setResult only records the result; the caller receives it when
                                // this activity finishes.
                                setResult(1100,localIntent);
                            } else {
                                ToastUtils.show(activity, "保存失败", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        this.deliverJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response body is logged only when the server actually answered; the failure
                // toast shows on every error.
                if (error != null && error.networkResponse != null) {
                    Log.i("UserinfoActivity", " error " + new String(error.networkResponse.data));
                }
                ToastUtils.show(activity, "保存失败", Toast.LENGTH_SHORT);
            }
        }) {

            //重写getFileParams和getStringParams方法
            @Override
            public Map<String, File> getFileParams() {
                // Returns the activity's own map, so the request uses whatever fileParams holds,
                // the single image put there by processSelectedImage.
                return fileParams;
            }

            @Override
            public Map<String, String> getStringParams() {
                return textParams;
            }

        };
        Log.i("UserinfoActivity", " volley put : uploadFile " + url);
        uploadRequest.addCookie(globalVar.getToken());
        // Volley runs the request on its worker threads and delivers the listener callbacks on the
        // main thread.
        requestQueue.add(uploadRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        activity = this;
        // bind must follow setContentView so tv_org can be found. activity is assigned just before
        // because initViews uses it for the cache directories.
        ButterKnife.bind(this);
        initViews();
        // MultipartHurlStack carries every request of this queue. onDestroy stops the queue, and
        // after that its dispatchers stop handling pending uploads.
        requestQueue = Volley.newRequestQueue(this,
                new MultipartHurlStack()
        );
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        globalVar.getLoginInfo();
        super.onResume();
    }


    public void cropImage(Uri photoUri) {


        // The extras ask for a square crop (aspect 2:2) scaled to 250×250 and saved as JPEG to
        // cropUri instead of relying only on returned data.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(photoUri, "image/*");
        cropIntent.putExtra("crop", "true");


        //aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", 2);
        cropIntent.putExtra("aspectY", 2);


        //outputX,outputY 是剪切的图片的宽高
        cropIntent.putExtra("outputX", 250);
        cropIntent.putExtra("outputY", 250);
        cropIntent.putExtra("return-data", true);


        //回传cropImage方法处理后的照片的“地址”
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");


        // The crop writes small.jpg in the external storage root, and processSelectedImage reads
        // it back through this URI after request 13.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        cropIntent.putExtra("outputFormat", "JPEG");
        startActivityForResult(cropIntent, 13);

    }
}
