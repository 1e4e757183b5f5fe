/*
 * Shows one app-specific external folder as a list whose rows come from FilesManageAdapter.
 * Subclasses choose the folder, the adapter type and the tap action through three protected hooks.
 * onCreateView builds the adapter over an empty list and wires the tap and long-press handlers.
 * Every onResume lists the folder again and hands the adapter a fresh list. The adapter reports an
 * empty list back through onEmptyData, which is the only place that shows the notice.
 */
package com.miravel.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miravel.R;
import com.miravel.adapter.FilesManageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the app's pictures folder; VideoListFragment reuses it for the movies folder.
 */
public class ImageListFragment extends Fragment implements FilesManageAdapter.OnEmptyListener {

    public static ImageListFragment newInstance() {
        return new ImageListFragment();
    }

    private TextView mTvEmpty;
    private FilesManageAdapter mAdapter;

    /**
     * Passed to getExternalFilesDir on every resume, so an override changes which directory is
     * listed.
     */
    protected String getFolder() {
        return Environment.DIRECTORY_PICTURES;
    }

    /**
     * Read once, in the adapter constructor in onCreateView.
     */
    protected int getType() {
        return FilesManageAdapter.TYPE_IMAGE;
    }

    /**
     * Called with the tapped row's file.
     */
    protected void onFileClick(File file) {
        PhotoViewActivity.start(getContext(), file);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files_list, container, false);
        // The adapter calls onEmptyData from its constructor, so the notice must exist first.
        mTvEmpty = view.findViewById(R.id.tv_empty);
        // Starts empty because the real contents arrive in onResume, which runs after
        // onCreateView.
        mAdapter = new FilesManageAdapter(getContext(), getType(), new ArrayList<File>(), this);
        ListView listView = view.findViewById(R.id.lv_files);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(mAdapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog names the file. Only the positive button removes anything, and it
                // removes by the position captured at the long press.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.delete_file, mAdapter.getItem(position).getName()))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAdapter.removeData(position);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before each reload, since nothing here hides the notice once onEmptyData has shown
        // it.
        mTvEmpty.setVisibility(View.GONE);
        // listFiles returns null when the path is not a readable directory, so that case becomes
        // an empty list.
        File[] files = getContext().getExternalFilesDir(getFolder()).listFiles();
        // Arrays.asList is fixed-size, so it is copied into an ArrayList the adapter can remove
        // rows from.
        mAdapter.setNewData(new ArrayList<File>(Arrays.asList(files != null ? files : new File[0])));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every onCreateView makes a new adapter, so the handler callbacks of the one serving the
        // views now being destroyed are cleared here.
        mAdapter.removeHandlerCallback();
    }

    @Override
    public void onEmptyData() {
        mTvEmpty.setVisibility(View.VISIBLE);
    }
}
