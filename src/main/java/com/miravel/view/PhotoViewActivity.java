/*
 * Shows one image file full screen in a zoomable view, with the file name as the title. The file
 * arrives through the intent, and the back icon closes the screen.
 */
package com.miravel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.miravel.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends AppCompatActivity {

    public static void start(Context context, File file) {
        Intent starter = new Intent(context, PhotoViewActivity.class);
        // File is Serializable, so it travels as an extra under the "file" key that onCreate
        // reads.
        starter.putExtra("file", file);
        context.startActivity(starter);
    }

    @BindView(R.id.photo_view)
    PhotoView mPhotoView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_back)
    ImageView mIvBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Binding has to follow setContentView so the annotated ids resolve against the inflated
        // layout.
        ButterKnife.bind(this);
        // Starting this screen without the extra leaves file null and fails at getName, so it is
        // meant to be started through start.
        File file = (File) getIntent().getSerializableExtra("file");
        mTvTitle.setText(file.getName());
        // The image icon doubles as placeholder and error image.
        Glide.with(this).load(file).placeholder(R.mipmap.icon_image).error(R.mipmap.icon_image).into(mPhotoView);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
