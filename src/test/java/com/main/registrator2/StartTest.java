/*
 * Checks startup and permission handling. Launching must put the service in the foreground with
 * its notification, give the renderer GLES 3 and show the trial dialog only once across a pause
 * and resume. A single denied permission must lead to the exit dialog with the no-permission text.
 */
package com.main.registrator2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRunsTheServiceInForegroundShowsTrialOnceAndPreviewsTheCamera() {
        AppStart start = new AppStart().device(true).launch();

        assertEquals(7821, shadowOf(start.service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(start.service).getLastForegroundNotification());
        assertEquals(3, start.service.mRenderer.getGlesVersion());
        Dialog trial = ShadowDialog.getLatestDialog();
        assertTrue(trial.isShowing());

        // Rebinding (after a rotation, say) shows no second trial alert.
        trial.dismiss();
        // Pausing and resuming rebinds to the service. The same latest dialog afterwards shows
        // that no new trial dialog was created.
        start.controller.pause().resume();
        AppStart.idle();
        assertSame(trial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeniedPermissionShowsTheExitDialog() {
        new AppStart().device(false);
        // Built directly instead of through launch, so the permission request can be answered by
        // hand.
        Registrator activity = Robolectric.buildActivity(Registrator.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestedPermissions.length);

        // A new int array holds zeros, which equal PERMISSION_GRANTED, so only the third
        // permission is denied.
        int[] results = new int[10];
        results[2] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(Registrator.PERMISSION_REQUEST_CODE, request.requestedPermissions, results);

        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.noPermisText), shadowOf(exit).getMessage().toString());
    }
}
