/*
 * Robolectric tests drive the app through FileManageActivity. The helpers write real green PNGs
 * into the app's external pictures and movies folders before the activity starts. The tests then
 * read row views, notices, dialogs and started intents. Glide loads and video cover extraction
 * finish asynchronously, so checks on images go through idleUntil, which pumps the main looper.
 * Fragment index 0 is taken as the picture page and index 1 as the video page, the order the
 * launcher test confirms.
 */
package com.miravel;

import static android.os.Environment.DIRECTORY_MOVIES;
import static android.os.Environment.DIRECTORY_PICTURES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.miravel.adapter.FilesManageAdapter;
import com.miravel.application.MyApplication;
import com.miravel.utils.ACache;
import com.miravel.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application object itself, so the launcher test can check its class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * 80×60 means pixel (25, 25), which cover() samples, lies inside the image.
     */
    private static Bitmap green() {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    /**
     * Writes a decodable PNG so Glide can load it. The returned File is compared against list
     * items and intent extras.
     */
    private File file(String folder, String name) throws Exception {
        File file = new File(context.getExternalFilesDir(folder), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            green().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * setup runs create, start and resume, so each fragment's onResume has already listed its
     * folder.
     */
    private static ActivityController<FileManageActivity> start() {
        return Robolectric.buildActivity(FileManageActivity.class).setup();
    }

    /** Glide and the cover pool deliver on the main looper, so it is idled until they have. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 200 rounds with a 20 ms sleep each, about four seconds of sleeping. The final
        // assertTrue fails the test if the condition never became true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static Drawable shown(View view, int id) {
        Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
        // For a TransitionDrawable, layer 1 is the image the transition ends on, which is the one
        // actually displayed.
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    /** The frame's cover, not the play icon. */
    private static boolean cover(View row) {
        Drawable drawable = shown(row, R.id.iv_mark);
        // A green pixel tells the extracted frame apart from the play icon.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getPixel(25, 25) == Color.GREEN;
    }

    private static View page(FileManageActivity activity, int position) {
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    private static ListView list(FileManageActivity activity, int position) {
        return (ListView) page(activity, position).findViewById(R.id.lv_files);
    }

    private static int notice(FileManageActivity activity, int position) {
        return page(activity, position).findViewById(R.id.tv_empty).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog longPressAndOk(ListView list, File file) {
        // The folder listing order is not fixed, so the row is found by comparing against item 0,
        // with two rows assumed. The listener uses only the position, so a null view is enough.
        list.getOnItemLongClickListener().onItemLongClick(list, null, file.equals(list.getItemAtPosition(0)) ? 0 : 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the removal posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void launcherStartsUnderMyApplicationWithPictureAndVideoTabs() {
        assertTrue(context instanceof MyApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.miravel");
        // Built from the real launch intent, so the manifest's launcher entry is exercised.
        FileManageActivity activity = Robolectric.buildActivity(FileManageActivity.class, launch).setup().get();
        assertEquals(FileManageActivity.class.getName(), launch.getComponent().getClassName());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Picture", tabs.getTabAt(0).getText());
        assertEquals("Video", tabs.getTabAt(1).getText());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof VideoListFragment);
    }

    @Test
    public void picturesAreListedByNameWithTheirImages() throws Exception {
        file(DIRECTORY_PICTURES, "a.png");
        file(DIRECTORY_PICTURES, "b.png");
        final ListView list = list(start().get(), 0);
        // Waits until both rows are bound and both Glide loads have landed.
        idleUntil(() -> list.getChildCount() == 2 && shown(list.getChildAt(0), R.id.iv_mark) instanceof GlideDrawable
                && shown(list.getChildAt(1), R.id.iv_mark) instanceof GlideDrawable);
        String names = text(list.getChildAt(0), R.id.tv_title) + text(list.getChildAt(1), R.id.tv_title);
        // Either order is accepted because listFiles guarantees none.
        assertTrue(names.equals("a.pngb.png") || names.equals("b.pnga.png"));
    }

    @Test
    public void tappedPictureOpensInPhotoViewAndBackClosesIt() throws Exception {
        File file = file(DIRECTORY_PICTURES, "cat.png");
        FileManageActivity host = start().get();
        // A tap on row 0 goes through onFileClick, so the next started intent should carry the
        // file under the "file" extra.
        list(host, 0).performItemClick(null, 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(file, intent.getSerializableExtra("file"));

        // The captured intent is replayed to build the viewer, as the system would.
        final PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        assertEquals("cat.png", text(activity.getWindow().getDecorView(), R.id.tv_title));
        idleUntil(() -> shown(activity.getWindow().getDecorView(), R.id.photo_view) instanceof GlideDrawable);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoCoverIsMadeCachedAndThenTakenFromTheCache() throws Exception {
        final File video = new File(context.getExternalFilesDir(DIRECTORY_MOVIES), "clip.mp4");
        // An empty file is enough because the shadow retriever serves the frame registered under
        // this absolute path, which is also the cache key.
        video.createNewFile();
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1L, green());
        FileManageActivity activity = start().get();
        final ListView list = list(activity, 1);
        idleUntil(() -> list.getChildCount() == 1 && cover(list.getChildAt(0)));
        // A cover file now exists under the video's absolute path.
        assertNotNull(ACache.get(context).getAsBitmap(video.getAbsolutePath()));
        assertEquals("clip.mp4", text(list.getChildAt(0), R.id.tv_title));

        // With the frame gone, a new bind can only show the cover from the cache, and at once.
        ShadowMediaMetadataRetriever.reset();
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(cover(row));
        list.performItemClick(row, 0, 0);
        // Video taps do nothing, so no activity starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A row rebound to the cached video while another still extracts keeps the cached cover.
        final File late = new File(video.getParentFile(), "late.mp4");
        late.createNewFile();
        // The late frame is blank rather than green, so if its result landed on the reused row,
        // cover() would fail.
        ShadowMediaMetadataRetriever.addFrame(late.getAbsolutePath(), 1L, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        FilesManageAdapter adapter = new FilesManageAdapter(context, FilesManageAdapter.TYPE_VIDEO, new ArrayList<>(Arrays.asList(late, video)), null);
        // A row first bound to late at position 0 is rebound to the cached video at position 1,
        // while late's extraction is still pending.
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        // The pool may still be writing the cover, and a half-written file does not read.
        idleUntil(() -> {
            try {
                return ACache.get(context).getAsBitmap(late.getAbsolutePath()) != null;
            } catch (RuntimeException e) {
                return false;
            }
        });
        // Gives the pool time to post late's result after its cache file appears, then runs it. A
        // stale delivery would therefore already have replaced the cover before the assert.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cover(reused));
    }

    @Test
    public void emptyFolderShowsTheNoticeAndAFilledOneDoesNot() throws Exception {
        file(DIRECTORY_PICTURES, "a.png");
        FileManageActivity activity = start().get();
        // Only the pictures folder has a file, so the video page alone shows the notice.
        assertEquals(View.GONE, notice(activity, 0));
        assertEquals(View.VISIBLE, notice(activity, 1));
    }

    @Test
    public void fileAddedWhilePausedAppearsOnResume() throws Exception {
        ActivityController<FileManageActivity> controller = start();
        // The file is written while paused and picked up only by onResume relisting the folder.
        controller.pause();
        file(DIRECTORY_PICTURES, "new.png");
        controller.resume();
        assertEquals(1, list(controller.get(), 0).getCount());
        assertEquals(View.GONE, notice(controller.get(), 0));
    }

    @Test
    public void confirmedLongPressDeletesTheFileAndRowButKeepsARowWhoseFileIsGone() throws Exception {
        File kept = file(DIRECTORY_PICTURES, "a.png");
        File gone = file(DIRECTORY_PICTURES, "b.png");
        ListView list = list(start().get(), 0);
        // Removed from disk but still shown. The confirmed delete below must leave both rows.
        gone.delete();
        longPressAndOk(list, gone);
        assertEquals(2, list.getCount());

        AlertDialog dialog = longPressAndOk(list, kept);
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).contains("a.png"));
        // The second delete does remove the file and its row, leaving the gone file's row at
        // position 0.
        assertFalse(kept.exists());
        assertEquals(gone, list.getItemAtPosition(0));
        assertEquals(1, list.getCount());
    }
}
