/*
 * Backs a list of image or video files, showing each file's name beside an icon. Image rows load
 * the file itself through Glide, while video rows show a play icon until a first-frame thumbnail
 * arrives. That thumbnail is extracted on the shared thread pool, cached under the file's path,
 * and posted back through a main-thread handler. An empty-data listener fires whenever the list is
 * null or empty after construction, replacement or removal. removeHandlerCallback drops any cover
 * posts still pending.
 */
package com.miravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miravel.R;
import com.miravel.utils.ACache;
import com.miravel.utils.ThreadPoolManager;
import com.miravel.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class FilesManageAdapter extends BaseAdapter {

    /**
     * The constructor's type picks how getView fills the icon; any other value leaves the icon as
     * the inflated or recycled row had it.
     */
    public static final int TYPE_IMAGE = 10;
    public static final int TYPE_VIDEO = 11;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mType;

    /**
     * Holds the list object passed to the constructor, so setNewData and removeData change the
     * caller's list in place.
     */
    private ArrayList<File> mFiles;
    private OnEmptyListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public FilesManageAdapter(Context context, int type, ArrayList<File> files, OnEmptyListener listener) {
        this.mContext = context;
        this.mType = type;
        this.mFiles = files;
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;

        // The listener can fire here, inside the constructor, before the caller holds a reference
        // to the adapter.
        checkData();
    }

    /**
     * Files must be non-null; passing the same object as mFiles would empty it, since clear() runs
     * before addAll copies.
     */
    public void setNewData(ArrayList<File> files) {
        if (this.mFiles != null) {
            this.mFiles.clear();
            this.mFiles.addAll(files);
        } else {
            this.mFiles = new ArrayList<File>();
            this.mFiles.addAll(files);
        }
        // The list is refreshed before checkData, so an empty-state listener runs after the view
        // has emptied.
        notifyDataSetChanged();
        checkData();
    }

    /**
     * The row is dropped only when the path is an existing regular file and the delete succeeds;
     * otherwise the list stays as it was, yet checkData still runs.
     */
    public void removeData(int position) {
        File file = mFiles.get(position);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                mFiles.remove(position);
                notifyDataSetChanged();
            }
        }

        checkData();
    }

    public ArrayList<File> getData() {
        return this.mFiles;
    }

    private void checkData() {
        if (mFiles == null || mFiles.isEmpty()) {
            if (mListener != null) {
                mListener.onEmptyData();
            }
        }
    }

    @Override
    public int getCount() {
        return mFiles != null ? mFiles.size() : 0;
    }

    @Override
    public File getItem(int position) {
        return mFiles != null ? mFiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated rows carry their holder as the tag, so recycled rows skip the id lookups.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_item_files_manage, null);
            holder.ivMark = convertView.findViewById(R.id.iv_mark);
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (mType) {
            case TYPE_IMAGE:
                Glide.with(mContext).load(mFiles.get(position)).placeholder(R.mipmap.icon_image).error(R.mipmap.icon_image).into(holder.ivMark);
                break;
            case TYPE_VIDEO:
                // The play icon is set before the lookup so a recycled row never keeps another
                // file's cover while this one loads.
                holder.ivMark.setImageResource(R.mipmap.icon_video_play);
                loadVideoCover(holder, position);
                break;
        }
        holder.tvTitle.setText(mFiles.get(position).getName());
        return convertView;
    }

    private void loadVideoCover(final ViewHolder holder, int position) {
        // Covers are cached under the file's absolute path; a hit is shown without a background
        // task. The path is read here on the UI thread; the holder keeps the file it now shows.
        final String path = mFiles.get(position).getAbsolutePath();
        holder.path = path;
        Bitmap bitmap = ACache.get(mContext).getAsBitmap(path);
        if (bitmap == null) {
            // Extract the first frame off the main thread and cache a thumbnail
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The task may run long after getView; with no list it stops before touching
                    // the file.
                    if (mFiles == null || mContext == null) {
                        return;
                    }

                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // A failed setDataSource is swallowed and the frame lookup still runs.
                        retriever.setDataSource(path);
                    } catch (Exception e) {
                    }

                    final Bitmap frame = retriever.getFrameAtTime();
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                    // With no frame nothing is cached, so the play icon stays and the next getView
                    // for this file tries again.
                    if (frame == null) {
                        return;
                    }

                    // The frame is scaled to a 50 dp square with filtering, ignoring its aspect
                    // ratio; at density 2 that is 100 by 100 pixels.
                    final Bitmap bitmap = Bitmap.createScaledBitmap(frame, Utils.dp2px(mContext, 50), Utils.dp2px(mContext, 50), true);

                    // Caching the scaled thumbnail lets later getView calls take the synchronous
                    // branch below.
                    ACache.get(mContext).put(path, bitmap);

                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }
                                // While the task ran, the row may have been recycled for another
                                // file; the path check drops a cover that no longer belongs to it.
                                if (holder.ivMark != null && path.equals(holder.path)) {
                                    holder.ivMark.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            holder.ivMark.setImageBitmap(bitmap);
        }
    }

    public final class ViewHolder {
        public ImageView ivMark;
        public TextView tvTitle;
        public String path;
    }

    public interface OnEmptyListener {
        public void onEmptyData();
    }

    /**
     * Only posts not yet delivered are dropped; tasks already queued on the pool still extract and
     * cache their covers.
     */
    public void removeHandlerCallback() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
