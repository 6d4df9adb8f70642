/*
 * Collects a feedback message, optional category labels and up to three images, then submits them
 * through FeedbackViewModel. onCreate binds the views, builds the view model from the UserProfile
 * passed in the launching intent, and calls initView to set up the character counter, the three
 * category labels and the attachment list. The same mMediaList is handed to the adapter, refilled
 * by the gallery picker and sent on submit. The attachment_add row is hidden once three images are
 * picked and shown again when a removal drops the adapter's data below three. Submission runs on
 * the io scheduler behind a non-cancelable loading dialog; success opens FeedBackResultActivity
 * and closes this screen, and failure toasts the error message.
 */
package com.dravevo.redcore.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.FeedbackAttachment;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.adapter.FeedbackAttachmentAdapter;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.view.LabelsView;
import com.dravevo.redcore.viewmodel.FeedbackViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.feedback_content)
    EditText mFeedbackContent;
    @BindView(R.id.btn_sure)
    Button mBtnSure;
    @BindView(R.id.feedback_remain_size)
    TextView mFeedbackRemainSize;
    /**
     * Used only as the number after the slash in the counter text; it is not applied as an input
     * filter.
     */
    int textLimit = 1000;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private FeedbackAttachmentAdapter mAdapter;
    /**
     * Shared attachment list: handed to the adapter, refilled in place by selectImage and sent as
     * the attachments on submit.
     */
    List<MediaBean> mMediaList;
    @BindView(R.id.attachment_add)
    LinearLayout mAattachmentAdd;
    /**
     * Cap passed to the picker as maxSize and the threshold at which the add row is hidden or
     * shown again.
     */
    private int mImageSize = 3;//最多选择3张
    @BindView(R.id.labels)
    LabelsView mLabels;
    private FeedbackViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up here because selectImage configures the gallery picker to load images
        // with the Fresco loader.
        Fresco.initialize(this);
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);
        StatusBarColorManager manager = new StatusBarColorManager(this);
        manager.setStatusBarColor(getResources().getColor(R.color.white), false, false);
        // Read under the key "user.profile"; if the extra is absent this is null and is passed to
        // the view model unchanged.
        UserProfile userProfile = getIntent().getParcelableExtra("user.profile");
        mViewModel = new FeedbackViewModel(getApplication(), userProfile);
        // Must follow ButterKnife.bind, because initView uses the bound views.
        initView();
    }


    private void initView() {
        setLimitSize(mFeedbackContent, mFeedbackRemainSize, textLimit);
        List<FeedbackAttachment> data = new ArrayList<>();
        // Each label's visible text comes from getTitle through the provider below; the second
        // constructor argument is not shown on screen.
        data.add(new FeedbackAttachment("功能建议", "FunctionalAdvice"));
        data.add(new FeedbackAttachment("页面显示异常", "PageDisplayException"));
        data.add(new FeedbackAttachment("其他问题", "OtherProblems"));
        mLabels.setLabels(data, new LabelsView.LabelTextProvider<FeedbackAttachment>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, FeedbackAttachment data) {
                return data.getTitle();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMediaList = new ArrayList<>();
        mAdapter = new FeedbackAttachmentAdapter(this, mMediaList);
        mRecyclerView.setAdapter(mAdapter);
        // Only child clicks do anything; tapping the row itself is ignored.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()) {
                    // Removing an image re-enables adding: with three attached, closing one leaves
                    // two, 2 < 3, so the add row becomes visible again.
                    case R.id.closeImageView:
                        adapter.remove(position);
                        if (adapter.getData().size() < mImageSize) {
                            mAattachmentAdd.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens the multi-select picker with the current attachments preselected, so the user edits
     * the existing selection instead of starting over.
     */
    private void selectImage(List<MediaBean> mediaList) {
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(mImageSize)
                .imageLoader(ImageLoaderType.FRESCO)
                .selected(mediaList)
                .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        Toast.makeText(getBaseContext(), "已选择" + imageMultipleResultEvent.getResult().size() + "张图片", Toast.LENGTH_SHORT).show();
                        List<MediaBean> result = imageMultipleResultEvent.getResult();
                        if (null != result) {
                            // The list is cleared and refilled rather than replaced, so the
                            // mMediaList reference held by the activity stays the list that is
                            // later submitted.
                            mediaList.clear();
                            for (int i = 0; i < result.size(); i++) {
                                mediaList.add(result.get(i));
                            }
                            // Example: picking three images gives 3 >= 3 and hides the add row;
                            // picking two leaves it as it was.
                            if (result.size() >= mImageSize) {
                                mAattachmentAdd.setVisibility(View.GONE);
                            }
                            mAdapter.setNewData(mediaList);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        Toast.makeText(getBaseContext(), "OVER", Toast.LENGTH_SHORT).show();
                    }
                })
                .openGallery();
        // Sets a listener on the RxGalleryListener singleton; only selectedImgMax has a visible
        // effect, toasting the limit when the user tries to pick past maxSize.
        RxGalleryListener.getInstance().setMultiImageCheckedListener(new IMultiImageCheckedListener() {
            @Override
            public void selectedImg(Object item, boolean isChecked) {
                Log.d("", "selectedImg: ");
            }

            @Override
            public void selectedImgMax(Object item, boolean isChecked, int maxSize) {
                Toast.makeText(getBaseContext(), "你最多只能选择" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Updates the counter after every edit, whether typed, pasted or deleted.
     */
    private void setLimitSize(final EditText editText, final TextView textView, final int limitSize) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: after typing "hello" the counter reads "5/1000".
                int last = s.length();
                textView.setText(last + "/" + limitSize);
            }
        });
    }

    /**
     * One handler for the three clickable views; ButterKnife routes each click here and the view
     * id selects the branch.
     */
    @OnClick({R.id.attachment_add, R.id.btn_sure, R.id.tv_header_left})
    public void onViewClicked0(View view) {
        switch (view.getId()) {
            case R.id.tv_header_left:
                finish();
                break;
            case R.id.attachment_add:
                RxPermissions rxPermission = new RxPermissions(this);
                // RxPermissions emits true only when both storage read and camera are granted; the
                // subscription is kept in mDisposable, inherited from BaseActivity.
                mDisposable.add(rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(
                        aBoolean -> {
                            if (aBoolean) {
                                selectImage(mMediaList);
                            } else {
                                ToastTool.show(this, "请开启读取权限");
                            }
                        }
                ));
                break;
            case R.id.btn_sure:
                // Concatenating with "" turns the Editable into a String; a message made only of
                // spaces is not empty and passes this check.
                String content = mFeedbackContent.getText() + "";
                if (TextUtils.isEmpty(content) || content.length() < 1) {
                    ToastTool.show(this, getString(R.string.fb_input_opinions));
                } else {
                    // The dialog cannot be dismissed by the user, so it stays up until one of the
                    // two callbacks below closes it.
                    LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // Sends app version, device name, "Android " plus the OS version, the selected
                    // labels joined with commas, the message text and the attachment list.
                    mDisposable.add(mViewModel.feedBack("" + DeviceTool.getVersionName(this), "" + DeviceTool.getDeviceName(this), "Android " + DeviceTool.getSystemVersion(), TextUtils.join(",", mLabels.getSelectLabelDatas()), "" + mFeedbackContent.getText(), mMediaList)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(empty -> {
                                loadingDialog.dismiss();
                                // Finishing after opening the result screen means Back from there
                                // does not return to the filled-in form.
                                startActivity(new Intent(FeedBackActivity.this, FeedBackResultActivity.class));
                                FeedBackActivity.this.finish();
                            }, t -> {
                                loadingDialog.dismiss();
                                ToastTool.show(this, t.getMessage());
                            }));

                }
                break;
        }
    }

    /**
     * Builds the intent that opens this screen for a given user; the profile handling lives in
     * UserProfileIntentBuilder.
     */
    public static final class FeedBackIntentBuilder extends UserProfileIntentBuilder {

        public FeedBackIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return FeedBackActivity.class;
        }
    }
}
