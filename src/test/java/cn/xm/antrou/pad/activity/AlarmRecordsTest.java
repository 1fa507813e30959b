/*
 * Robolectric tests that drive AlarmRecordsActivity and ImgActivity against the test centre and
 * helpers inherited from AppTest (app, centre, login, waitFor). They trace paging and a host
 * switch, the photo cache and the saving and viewing of photos, placeholders for photos that
 * cannot be stored or fetched, and a record that has no photos. The requests run on background
 * tasks, so the tests poll with waitFor instead of asserting right away.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.testing.AppTest;

public class AlarmRecordsTest extends AppTest {

    /**
     * Waits for the first page, because the request finishes on a background task after setup
     * returns.
     */
    private AlarmRecordsActivity records(Bundle extras) throws Exception {
        AlarmRecordsActivity records = Robolectric.buildActivity(AlarmRecordsActivity.class, new Intent().putExtras(extras)).setup().get();
        waitFor(() -> records.adapter.getCount() > 0);
        return records;
    }

    /**
     * Waits for the expected row count and for the dialog to be gone, so the next click does not
     * overlap a load that is still running.
     */
    private static void loadMore(AlarmRecordsActivity records, int expected) throws Exception {
        records.findViewById(R.id.button_load_more).performClick();
        waitFor(() -> records.adapter.getCount() == expected && !records.progressDialog.isShowing());
    }

    @Test
    public void recordsLoadPageByPageAndFollowAHostSwitch() throws Exception {
        AlarmRecordsActivity records = records(login("admin", "123456", 0));
        // Paging as traced: 10 rows on the first page, then 20 after load more, then 25 because
        // the last page is partial; one more click only toasts no_alarms.
        assertEquals(10, records.adapter.getCount());
        loadMore(records, 20);
        loadMore(records, 25);
        records.findViewById(R.id.button_load_more).performClick();
        assertEquals(app.getString(R.string.no_alarms), ShadowToast.getTextOfLatestToast());
        // A reply to load more must never produce the host-changed toast.
        assertFalse("no host switch yet", ShadowToast.showedToast(app.getString(R.string.host_changed)));

        records.findViewById(R.id.button_switch_host).performClick();
        Intent picker = shadowOf(records).getNextStartedActivityForResult().intent;
        assertEquals(HostDefaultActivity.class.getName(), picker.getComponent().getClassName());
        // The result code does not matter, because the activity checks only its request code and
        // that data is non-null.
        shadowOf(records).receiveResult(picker, 1, new Intent().putExtras(login("admin", "123456", 1)));
        waitFor(() -> records.adapter.getCount() == 3 && !records.progressDialog.isShowing());
        assertEquals(app.getString(R.string.host_changed), ShadowToast.getTextOfLatestToast());
        // Counting toasts shows that load more after a switch produces exactly one toast, the
        // no_alarms one, and not a second host-changed toast.
        int toasts = ShadowToast.shownToastCount();
        records.findViewById(R.id.button_load_more).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.no_alarms), ShadowToast.getTextOfLatestToast());

        records.findViewById(R.id.button_title_back).performClick();
        assertTrue(records.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private ImgActivity photos(AlarmRecordsActivity records, int row) throws Exception {
        shadowOf(records.listView).performItemClick(row);
        Intent intent = shadowOf(records).getNextStartedActivity();
        // The photo screen must receive the uuid of the tapped row.
        assertEquals(((Map<String, String>) records.listView.getItemAtPosition(row)).get("uuid"), intent.getStringExtra("uuid"));
        return Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
    }

    /**
     * A grid item holds a String once its image is a file, while the placeholder is an int
     * drawable id, so this checks that every photo was filled in.
     */
    private static boolean filled(ImgActivity photos) {
        return photos.gridData != null && !photos.gridData.isEmpty()
                && photos.gridData.stream().allMatch(item -> item.get("itemImage") instanceof String);
    }

    private static Set<Object> images(ImgActivity photos) {
        return photos.gridData.stream().map(item -> item.get("itemImage")).collect(Collectors.toSet());
    }

    @Test
    public void photosAreCachedShownAndSaved() throws Exception {
        AlarmRecordsActivity records = records(login("admin", "123456", 0));
        ImgActivity photos = photos(records, 0);
        waitFor(() -> filled(photos));
        File cache = new File(Environment.getExternalStorageDirectory(), "Antrou Guarder/FileCache");
        // Four cache files whose names end with the record's uuid: two photos and two thumbnails.
        assertEquals("two photos and their thumbnails", 4, cache.list((dir, name) -> name.endsWith(photos.uuid)).length);

        ImgActivity again = photos(records, 0);
        waitFor(() -> filled(again));
        // Opening the same record again must give the same image paths, which shows that the cache
        // was reused.
        assertEquals(images(photos), images(again));

        shadowOf(again.gridView).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(new File(view.getData().getPath()).isFile());

        // In the long-press menu, item 1 saves the photo as a jpeg under Images and toasts the
        // path, and item 0 toasts the photo's time.
        again.onItemLongClick(again.gridView, null, 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        File saved = new File(Environment.getExternalStorageDirectory(), "Antrou Guarder/Images/" + again.photoName + ".jpeg");
        assertTrue(saved.isFile());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getAbsolutePath()));
        shadowOf(options).clickOnItem(0);
        assertEquals(again.photoTime, ShadowToast.getTextOfLatestToast());
        assertTrue(again.photoTime.matches("2026-12-15 \\d\\d:\\d\\d:\\d\\d"));

        // Saving the same photo a second time shows the file-exists dialog.
        again.onItemLongClick(again.gridView, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.file_exits), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aPhotoThatIsNotStoredOrNotFetchedKeepsItsPlaceholder() throws Exception {
        AlarmRecordsActivity records = records(login("admin", "123456", 0));
        ImgActivity first = photos(records, 0);
        waitFor(() -> filled(first));

        shadowOf(records.listView).performItemClick(2);
        Intent opened = shadowOf(records).getNextStartedActivity();
        // Storage is unmounted before the third record's photos open, so none of them can be
        // stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ImgActivity unstored = Robolectric.buildActivity(ImgActivity.class, opened).setup().get();
        waitFor(() -> unstored.gridData != null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this empty task finishes,
        // every AsyncTask queued before it has finished too; idling the main looper then runs
        // their onPostExecute.
        FutureTask<Void> loaded = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the placeholder may appear, which shows that no cached photo from another record
        // leaked in.
        assertEquals("not another record's photo", Collections.singleton(R.drawable.bg_photo), images(unstored));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first photo's link now points to a file the centre does not have, so a reload fills
        // the second photo while the first keeps its placeholder.
        unstored.photoList.get(0).put("link", centre.url().replace("mobile.do", "missing.jpg"));
        new ImgLoadTask(unstored).execute();
        waitFor(() -> unstored.gridData.get(1).get("itemImage") instanceof String);
        assertEquals(R.drawable.bg_photo, unstored.gridData.get(0).get("itemImage"));
    }

    @Test
    public void recordWithoutPhotosSaysSoAndCloses() throws Exception {
        // Row 1 is a record without photos, so the photo screen toasts no_photo and finishes.
        ImgActivity photos = photos(records(login("admin", "123456", 0)), 1);
        waitFor(photos::isFinishing);
        assertEquals(app.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
    }
}
