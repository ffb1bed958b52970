/*
 * Collects the feedback text, email and phone fields, and up to MAX_PHOTOS pictures from the
 * gallery. selectList holds the current picks. Each gallery result replaces the list wholesale,
 * and showPhotos rebuilds the thumbnail row from getPaths, hiding the add button once the limit is
 * reached. Submit requires non-empty trimmed text, then passes the three fields and the photo
 * paths to FeedBackPresenter.submit. result closes the screen on success and keeps it open with a
 * toast on failure.
 */
package com.dc.wifi.charger.mvp.view.me.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.view.me.interf.IFeedBack;
import com.dc.wifi.charger.mvp.view.me.presenter.FeedBackPresenter;
import com.dc.wifi.charger.util.Utils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback, opened from the Me page: the user's text, email and phone number, and photos picked
 * from the gallery (a tap on one shows it large), sent as one report.
 */
public class FeedBackActivity extends BaseActivity<FeedBackPresenter> implements IFeedBack {

    /**
     * The same limit is passed to the picker and decides whether the add button stays visible.
     */
    private static final int MAX_PHOTOS = 3;

    private EditText contentEt;
    private EditText emailEt;
    private EditText telEt;
    private LinearLayout photosLl;
    /**
     * Passed to the picker together with the limit, and read by getPaths for the thumbnails and
     * for submit.
     */
    private final List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        presenter = new FeedBackPresenter(this);
        contentEt = findViewById(R.id.content);
        emailEt = findViewById(R.id.email);
        telEt = findViewById(R.id.tel);
        photosLl = findViewById(R.id.photos);
        findViewById(R.id.add_photo).setOnClickListener(v ->
                Utils.openAlum(this, MAX_PHOTOS, selectList, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // The picker's result replaces the earlier picks instead of being added to
                        // them.
                        selectList.clear();
                        selectList.addAll(result);
                        showPhotos();
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
        findViewById(R.id.submit).setOnClickListener(v -> {
            String content = contentEt.getText().toString().trim();
            // Only the feedback text is required; email and phone may be sent empty.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(R.string.feedback_input);
                return;
            }
            presenter.submit(content, emailEt.getText().toString().trim(), telEt.getText().toString().trim(), getPaths());
        });
    }

    /** The files to send: the compressed copy where PictureSelector made one, else the picked file. */
    private List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : selectList) {
            // For example, a compressed photo sends its compressPath, and an uncompressed one
            // sends its realPath.
            paths.add(media.isCompressed() ? media.getCompressPath() : media.getRealPath());
        }
        return paths;
    }

    private void showPhotos() {
        // The row is cleared first so a new pick does not stack thumbnails on the old ones.
        photosLl.removeAllViews();
        List<String> paths = getPaths();
        // Each thumbnail is a 72dp square, with an 8dp gap to its right.
        int size = SizeUtils.dp2px(72);
        for (int i = 0; i < paths.size(); i++) {
            // Copied into a final local so each click handler keeps its own position; all handlers
            // share paths, so the viewer opens at that index within the full set.
            final int index = i;
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = SizeUtils.dp2px(8);
            // CENTER_CROP fills the square, cutting off whatever falls outside it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> Utils.lookUpImages(this, index, paths));
            photosLl.addView(imageView, params);
            Glide.with(this).load(paths.get(i)).into(imageView);
        }
        // With three picks, 3 < 3 is false and the button is hidden; with two, it shows.
        findViewById(R.id.add_photo).setVisibility(paths.size() < MAX_PHOTOS ? View.VISIBLE : View.GONE);
    }

    @Override
    public void result(boolean success) {
        // A failure keeps the inputs and picks, so the user can submit again.
        if (success) {
            ToastUtils.showShort(R.string.feedback_sent);
            finish();
        } else {
            ToastUtils.showShort(R.string.feedback_failed);
        }
    }
}
