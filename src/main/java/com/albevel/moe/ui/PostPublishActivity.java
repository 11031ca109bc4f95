/*
 * Collects a post, comment or reply from the user, with optional pictures, and hands it back to
 * the caller as an activity result instead of sending the text itself. The intent extras bid,
 * deftext and mode seed the screen, and mode decides which inputs are shown. The picker callback
 * refills the photo list that the thumbnail adapter renders. On send, uploadImage compresses and
 * uploads each photo on an io thread and gathers the returned URLs into mUploadUrls. On completion
 * it returns bid, title, content, mode and imgUrls with RESULT_OK.
 */
package com.albevel.moe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.BitmapUtils;
import cn.finalteam.galleryfinal.utils.Utils;
import cn.finalteam.galleryfinal.widget.HorizontalListView;
import cn.finalteam.toolsfinal.DeviceUtils;
import cn.finalteam.toolsfinal.io.FilenameUtils;
import cn.hadcn.keyboard.EmoticonsKeyBoardPopWindow;
import cn.hadcn.keyboard.view.HadEditText;

import com.ralmevan.albevel.BuildConfig;
import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.result.UploadResult;
import com.albevel.moe.config.PicassoImageLoader;
import com.albevel.moe.ui.adapter.ChoosePhotoAdapter;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PostPublishActivity extends MoeBaseActivity implements View.OnClickListener {

    private ImageView backIv, expressionIv, photoIv;
    private TextView titleTv, sendTv;
    private HadEditText contentEt, titleEt;
    private View divLineVw;
    private LinearLayout galleryLl;
    private HorizontalListView galleryLv;
    /**
     * Read from the launching intent in onCreate; bid and mode are passed back unchanged in the
     * result, and deftext prefills the content box.
     */
    private String bid, mode, deftext;

    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;

    /**
     * Request code handed to the multi-select gallery; its results come back through
     * mOnHanlderResultCallback.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    /**
     * One list instance, also given to the thumbnail adapter, the picker preselection and the
     * upload pipeline; the picker callback changes it in place (clear then addAll) so the adapter
     * sees the new picks.
     */
    private List<PhotoInfo> mPhotoList;
    /**
     * URLs returned by successful uploads, in arrival order; cleared at the start of each upload
     * round and sent back as imgUrls.
     */
    private ArrayList<String> mUploadUrls;
    private ChoosePhotoAdapter mChoosePhotoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_pub);
        bid = getIntent().getStringExtra("bid");
        deftext = getIntent().getStringExtra("deftext");
        mode = getIntent().getStringExtra("mode");
        backIv = (ImageView) findViewById(R.id.header_title_back);
        titleTv = (TextView) findViewById(R.id.header_title_text);
        sendTv = (TextView) findViewById(R.id.header_right_tv);
        titleEt = (HadEditText) findViewById(R.id.et_title);
        divLineVw = findViewById(R.id.vw_div_line);
        contentEt = (HadEditText) findViewById(R.id.et_content);
        contentEt.setText(deftext);
        // Places the cursor after the prefilled text.
        contentEt.setSelection(deftext.length());
        galleryLl = (LinearLayout) findViewById(R.id.ll_gallery);
        galleryLv = (HorizontalListView) findViewById(R.id.lv_gallery);
        photoIv = (ImageView) findViewById(R.id.iv_photo);
        expressionIv = (ImageView) findViewById(R.id.iv_expression);

        findViewById(R.id.iv_send).setOnClickListener(this);
        backIv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        photoIv.setOnClickListener(this);
        expressionIv.setOnClickListener(this);

        mPhotoList = new ArrayList<PhotoInfo>();
        mUploadUrls = new ArrayList<String>();
        DisplayMetrics dm = DeviceUtils.getScreenPix(this);
        int mScreenWidth = dm.widthPixels;
        mChoosePhotoListAdapter = new ChoosePhotoAdapter(this, mPhotoList, mScreenWidth);

        galleryLv.setAdapter(mChoosePhotoListAdapter);

        // repost hides the title box and its divider; reply also hides the photo button, so
        // replies carry no pictures; any other mode leaves every input visible and keeps the
        // layout's own header text.
        if ("repost".equals(mode)) {
            titleTv.setText("发表评论");
            titleEt.setVisibility(View.GONE);
            divLineVw.setVisibility(View.GONE);
        } else if ("reply".equals(mode)) {
            titleTv.setText("回复");
            titleEt.setVisibility(View.GONE);
            divLineVw.setVisibility(View.GONE);
            photoIv.setVisibility(View.GONE);
        }

        initKeyBoardPopWindow();

    }

    /**
     * One emoticon keyboard serves both text boxes: it starts attached to the title box, and the
     * focus listeners retarget it to whichever box gains focus, so picked emoticons go into the
     * focused field.
     */
    public void initKeyBoardPopWindow() {
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(this);
        mKeyBoardPopWindow.setEditText(titleEt);

        titleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyBoardPopWindow.setEditText(titleEt);
                }
            }
        });
        contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyBoardPopWindow.setEditText(contentEt);
                }
            }
        });

    }

    /**
     * Runs even when no photos are picked: an empty list completes at once, so the result is
     * returned straight away with an empty imgUrls list.
     */
    private void uploadImage() {
        final LoadingDialog loadingDialog = new LoadingDialog(PostPublishActivity.this);
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        // Clearing here drops URLs left from a round that failed part way, so a retry does not add
        // them twice.
        mUploadUrls.clear();
        Observable.from(mPhotoList)
                .map(new Func1<PhotoInfo, File>() {
                    @Override
                    public File call(PhotoInfo photoInfo) {
                        // Each photo is written as a compressed copy, bounded by 800 by 800, into
                        // the edit cache folder of GalleryFinal's core config, named from the
                        // source file name with _compress and the original extension appended.
                        String ext = FilenameUtils.getExtension(photoInfo.getPhotoPath());
                        File mEditPhotoCacheFile = GalleryFinal.getCoreConfig().getEditPhotoCacheFolder();
                        final File file = new File(mEditPhotoCacheFile, Utils.getFileName(photoInfo.getPhotoPath()) + "_compress." + ext);
                        BitmapUtils.compressImage(photoInfo.getPhotoPath(), file.getAbsolutePath(), 800, 800);
                        return file;
                    }
                })
                .flatMap(new Func1<File, Observable<UploadResult>>() {
                    @Override
                    public Observable<UploadResult> call(File file) {
                        // The compressed copy is always sent labelled image/jpeg, whatever its
                        // extension.
                        TypedFile typedFile = new TypedFile("image/jpeg", file);
                        Observable<UploadResult> result = ApiManager.getAlbeVelAPI().uploadImage("wanba", "uploadimg", typedFile);
                        // The copy is only marked for deletion when the JVM exits, not removed
                        // here.
                        file.deleteOnExit();
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadResult>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                        Intent intent = new Intent();
                        String title = titleEt.getText().toString().trim();
                        String content = contentEt.getText().toString().trim();
                        intent.putExtra("bid", bid);
                        intent.putExtra("title", title);
                        intent.putExtra("content", content);
                        intent.putExtra("mode", mode);
                        intent.putStringArrayListExtra("imgUrls", mUploadUrls);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShortToast(PostPublishActivity.this, "上传图片失败");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(UploadResult uploadResult) {
                        // Only responses with ret 1 add a URL; others are skipped without an
                        // error, so imgUrls can hold fewer entries than photos picked.
                        if (uploadResult.ret == 1) {
                            mUploadUrls.add(uploadResult.imgurl);
                        }
                    }
                });
    }

    /**
     * Only the trimmed content is required; an empty title still proceeds to upload.
     */
    private void sendPost() {
        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(this, "内容不能为空");
        } else {
            uploadImage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_back:
                finish();
                break;
            case R.id.iv_expression:
                if (mKeyBoardPopWindow != null) {
                    mKeyBoardPopWindow.showPopupWindow();
                }
                break;
            case R.id.iv_photo:
                // 初始化图片选择
                ThemeConfig themeConfig = ThemeConfig.GREEN;
                // The picker configuration is rebuilt on every tap: editing and cropping off,
                // rotate, camera and preview on, the current picks preselected, and at most nine
                // photos.
                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                ImageLoader imageLoader = new PicassoImageLoader();
                functionConfigBuilder.setEnableEdit(false);
                functionConfigBuilder.setEnableRotate(true);
                functionConfigBuilder.setEnableCrop(false);
                functionConfigBuilder.setEnableCamera(true);
                functionConfigBuilder.setEnablePreview(true);
                functionConfigBuilder.setSelected(mPhotoList);
                functionConfigBuilder.setMutiSelectMaxSize(9);

                FunctionConfig functionConfig = functionConfigBuilder.build();

                CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, themeConfig)
                        .setDebug(BuildConfig.DEBUG)
                        .setFunctionConfig(functionConfig)
                        .setNoAnimcation(true)
                        .build();
                // Sets GalleryFinal's global core config again before opening; uploadImage later
                // reads this config for its cache folder.
                GalleryFinal.init(coreConfig);

                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
                break;
            case R.id.header_right_tv:
            case R.id.iv_send:
                sendPost();
                break;
        }
    }

    /**
     * Replaces the photo list with the picker's full result, since earlier picks were preselected,
     * and shows the thumbnail strip only when at least one photo is chosen; a null result leaves
     * list and strip unchanged.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                mPhotoList.clear();
                mPhotoList.addAll(resultList);
                mChoosePhotoListAdapter.notifyDataSetChanged();
                if (mPhotoList.size() > 0) {
                    galleryLv.setVisibility(View.VISIBLE);
                } else {
                    galleryLv.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the picker's error message as given; the current picks are kept.
            Toast.makeText(PostPublishActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

}
