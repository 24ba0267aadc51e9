package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.seltavik.ed.activity.CheckSDCard;
import com.seltavik.ed.downloadProcess.DownloadService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import testutil.Network;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndServerTest {

    @Test
    public void confirmingTheDownloadEnqueuesTheProduct() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Network.online(activity);
        activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("download_base_url", "http://127.0.0.1:9/packages/").apply();

        FirebaseSyncHelper.showSingleFileDownloadDialog(activity, "hindi", "Download the audio pack?", "Yes", "No");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("downloadId", -1);
        assertEquals("http://127.0.0.1:9/packages/hindi", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
    }

    @Test
    public void missingStorageOpensCheckSdCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConstants.SDCARD_STATUS = 0;
        try {
            FirebaseSyncHelper.checkSdCard(activity);
        } finally {
            AppConstants.SDCARD_STATUS = 1;
        }
        assertEquals(CheckSDCard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNotificationIsPosted() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseSyncHelper.showNotification(context, "Visit the Red Fort today", 3);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(3));
    }
}
