/*
 * Lets the user compose a topic with a title, text content and one picture, then posts it to the
 * backend for the fdId given in the launching Intent. The picture comes from a popup offering
 * camera or gallery. Either result is sent to the system crop activity, which writes a square JPEG
 * into `file`. On the crop result, sentPicToNext decodes that file, rewrites it, shows it as a
 * preview and sets isHaveImg. Confirm checks title, then content, then image, before releaseImg
 * uploads everything. On a status of "0" it returns PersonalFunClubActivity.RESULT_CODE to the
 * caller and finishes.
 */
package com.lanlelio.sanfu.activity.ranking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTopicActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used only as the log tag for failed uploads in onFailure.
     */
    public static final String TAG = "ReleaseTopicActivity";

    ImageView iv_back;
    ImageView iv_btn_clear;
    ImageView iv_photo;
    EditText et_title;
    ClearEditText clear_et_content;
    TextView tv_confirm;

    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;

    /**
     * Camera output target; assigned each time the camera option is chosen and checked for
     * existence when the camera returns.
     */
    private File tempFile;
    /**
     * Uri of the crop destination, set in startPhotoZoom; stays null until a crop has been
     * started, so a crop result before that is ignored.
     */
    private Uri uriFile = null;
    /**
     * Crop destination, later previewed in TouchImageActivity and uploaded as "path"; set to null
     * if sentPicToNext cannot reopen it for writing.
     */
    private File file;

    private PopupWindow mPopupWindowPhoto;
    private TextView tv_photograph_gone;
    private ImageView iv_photograph,iv_local;

    /**
     * True only after sentPicToNext has shown a picture; the clear button resets it, and it
     * decides both what tapping the photo does and whether confirm may upload.
     */
    private boolean isHaveImg = false;

    /**
     * Read from the "fdId" extra and sent as "backingId"; null when the launching Intent lacks
     * that extra.
     */
    private String fdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ranking_list_release_topic);
        fdId = getIntent().getStringExtra("fdId");
        initView();
    }

    public void initView() {
        iv_back= (ImageView) findViewById(R.id.release_topic_iv_back);
        iv_btn_clear= (ImageView) findViewById(R.id.release_topic_imgbtn_Clear);
        iv_photo= (ImageView) findViewById(R.id.release_topic_img_Photo);

        et_title= (EditText) findViewById(R.id.release_topic_cedit_title);
        clear_et_content= (ClearEditText) findViewById(R.id.release_topic_cedit_Content);

        tv_confirm= (TextView) findViewById(R.id.release_topic_confirm);

        // All four views share this activity's onClick; the popup's camera and gallery buttons are
        // routed to the same switch in initPopupWindowPhoto.
        iv_back.setOnClickListener(this);
        iv_btn_clear.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_topic_iv_back:
                finish();
                break;
            case R.id.release_topic_confirm:
                String title = et_title.getText().toString();
                // The checks run in order and stop at the first empty field with a toast; text is
                // not trimmed, so whitespace-only input passes.
                if (title == null || "".equals(title)) {
                    ToastUtils.showToast(this, "请输入标题");
                } else {
                    String content = clear_et_content.getText().toString();
                    if (content == null || "".equals(content)) {
                        ToastUtils.showToast(this, "请添加内容");
                    } else {
                        if (!isHaveImg) {
                            ToastUtils.showToast(this, "请添加图片");
                        } else {
                            releaseImg();
                        }
                    }
                }
                break;
            case R.id.release_topic_img_Photo:
                // With a picture present, a tap opens it full size from the file path; otherwise
                // it opens the camera/gallery popup.
                if (isHaveImg) {
                    Intent intent = new Intent(this, TouchImageActivity.class);
                    intent.putExtra("URI", Uri.fromFile(file).getPath());
                    startActivity(intent);
                } else {
                    initPopupWindowPhoto();
                }
                break;
            case R.id.release_topic_imgbtn_Clear:
                // Only the flag and preview are reset; `file` keeps its old value, but releaseImg
                // is reached only while isHaveImg is true.
                isHaveImg = false;
                iv_photo.setImageResource(R.drawable.ic_accost_addimg);
                iv_btn_clear.setVisibility(View.GONE);
                break;
            // These two cases are the popup's buttons, whose listeners are attached in
            // initPopupWindowPhoto; each dismisses the popup after launching its picker.
            case R.id.pop_local:
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                mPopupWindowPhoto.dismiss();
                break;
            case R.id.pop_photograph:
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new path under the cache directory is built for every capture and passed as
                // EXTRA_OUTPUT, so the photo is written to tempFile rather than returned in the
                // result Intent.
                tempFile = AppUtils.buildFilePathAndName(Constants.FILE_PATH_CACHE,
                        AppUtils.buildImgFileName());
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                mPopupWindowPhoto.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0 is Activity.RESULT_CANCELED, so cancelled gallery picks, captures and
        // crops are ignored; any other code is treated as success.
        if (resultCode != 0){
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: //从相册选取
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    } else {
                        ToastUtils.showToast(this,getString(R.string.toast_choose_photo_fail));
                    }
                    break;
                // The camera wrote to tempFile, so the file's existence is checked instead of
                // reading the result Intent.
                case CAMERA_REQUEST_CODE: //拍照
                    if (tempFile != null && tempFile.exists()){
                        startPhotoZoom(Uri.fromFile(tempFile));
                    }else{
                        ToastUtils.showToast(this, getString(R.string.toast_get_photo_path_fail));
                    }
                    break;
                // The crop activity writes to uriFile, so the returned Intent is not read here.
                case RESULT_REQUEST_CODE: // 裁剪图片
                    if (uriFile != null) {
                        sentPicToNext(uriFile);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 获取popupWindow
     */
    public void initPopupWindowPhoto() {
        // The popup is rebuilt on every open, replacing mPopupWindowPhoto and re-binding the
        // camera and gallery buttons to this activity.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_photograph_local,null);
        iv_photograph = (ImageView) layout.findViewById(R.id.pop_photograph);//拍照
        iv_local = (ImageView) layout.findViewById(R.id.pop_local);//本地
        tv_photograph_gone = (TextView) layout.findViewById(R.id.pop_TextExit); //取消

        iv_photograph.setOnClickListener(this);
        iv_local.setOnClickListener(this);
        tv_photograph_gone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowPhoto.dismiss();
            }
        });

        // Full-screen and focusable, so it takes all touches until one of its buttons dismisses
        // it.
        mPopupWindowPhoto = new PopupWindow(layout, android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindowPhoto.setAnimationStyle(R.style.PopMenuWindowTranslateStyle);
        mPopupWindowPhoto.setBackgroundDrawable(new BitmapDrawable());
        // Centered over photo_local_layout from the activity's own layout.
        mPopupWindowPhoto.showAtLocation((View) findViewById(R.id.photo_local_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * 剪裁图片
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 640x640, written as JPEG to a new
        // file instead of returned as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        // Every crop gets a fresh file under the ranking directory, and file and uriFile are
        // overwritten together, so only the latest crop is tracked.
        file = AppUtils.buildFilePathAndName(Constants.FILE_PATH_RANKING, AppUtils.buildImgFileName());
        uriFile = Uri.fromFile(file);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 将Uri解析为Bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the stream cannot be opened, and also when decodeStream cannot decode
        // its contents.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Decodes the cropped image, re-encodes it as JPEG quality 100 back into the same `file`, and
     * only then shows the preview and sets isHaveImg.
     */
    private void sentPicToNext(Uri uri) {

        Bitmap photo = decodeUriAsBitmap(uri);
        if (photo == null) {
            ToastUtils.showToast(this, getString(R.string.toast_choose_photo_fail));
            return;
        }
        try {
            // The stream is opened after decoding has finished, so the file is overwritten only
            // once its content is already in memory.
            FileOutputStream fos = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            iv_photo.setImageBitmap(photo);
            iv_btn_clear.setVisibility(View.VISIBLE);//清除按钮
            isHaveImg =true; // 已经添加了图片
        } catch (FileNotFoundException e) {
            // On failure the preview and isHaveImg stay unchanged, while `file` becomes null.
            file=null;
        }
    }

    /**
     * 发布话题
     */
    public void releaseImg(){

        // Builds a multipart form: backingId from fdId, the user id, the title and content, and
        // the picture file as "path".
        AjaxParams params = new AjaxParams();

        String userId = getUserId_2();
        String title = et_title.getText().toString();
        String content = clear_et_content.getText().toString();
        try {
            params.put("backingId", fdId);
            params.put("userId", userId);
            // Title and content pass through AppUtils.getUTF8String before being added.
            params.put("title", AppUtils.getUTF8String(title));
            params.put("content", AppUtils.getUTF8String(content));
            // AjaxParams.put with a File throws FileNotFoundException when the file is missing;
            // the catch only prints it, and the post below still runs.
            if(isHaveImg) params.put("path",file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Shown before the request and dismissed first thing in both callbacks.
        showLoadingDialog("正在提交");
        mBaseFinalHttp.post("http://app.backend.example/app_match/m/BackingChatAction!addBackingChat.action", params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                dismissLoadingDialog();
                JSONObject json;
                try {
                    json = new JSONObject(t);
                    // The JSONObject constructor above runs first, so a body that is not JSON
                    // throws and reaches the catch without a toast; this branch covers what
                    // JsonUtils.getJsonObj still rejects.
                    if(JsonUtils.getJsonObj(t) == null){
                        ToastUtils.showToast(ReleaseTopicActivity.this, getString(R.string.toast_services_connect_fail));
                        return;
                    }
                    // Status "0" means success: the server's msg is shown, the caller gets
                    // RESULT_CODE and the screen closes. Any other status shows msg and keeps the
                    // form.
                    if(json.getString("status").equals("0")){
                        ToastUtils.showToast(ReleaseTopicActivity.this,json.getString("msg"));
                        setResult(PersonalFunClubActivity.RESULT_CODE);
                        finish();
                    }else{
                        ToastUtils.showToast(ReleaseTopicActivity.this,json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, new StringBuilder().append(strMsg).toString());
                dismissLoadingDialog();
                // The service-failure toast appears only when isConnectedIfNotToToast returns
                // true.
                if (AppUtils.isConnectedIfNotToToast(ReleaseTopicActivity.this)) {
                    ToastUtils.showToast(ReleaseTopicActivity.this,
                            getString(R.string.toast_services_connect_fail));
                }
            }
        });
    }

}
