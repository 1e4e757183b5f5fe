/*
 * Fills in the three hooks that ImageListFragment calls from onCreateView, onResume and item taps.
 * Everything else, including deletion and the empty notice, works as on the picture tab.
 */
package com.miravel.view;

import android.os.Environment;

import com.miravel.adapter.FilesManageAdapter;

import java.io.File;

/**
 * The app's movies folder, with first-frame covers; a video row has no tap action.
 */
public class VideoListFragment extends ImageListFragment {

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    @Override
    protected String getFolder() {
        return Environment.DIRECTORY_MOVIES;
    }

    @Override
    protected int getType() {
        return FilesManageAdapter.TYPE_VIDEO;
    }

    @Override
    protected void onFileClick(File file) {
    }
}
