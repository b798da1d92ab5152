/*
 * Checks the text overlay that the renderer draws over the video. Each overlay test writes
 * preferences first, launches the app, feeds a GPS fix and satellite status through the shadowed
 * LocationManager, forces one frame and reads the renderer's text list by reflection. Preferences
 * are written through a fresh AppStart's application before launch, because the app reads them as
 * it starts. The last test takes the screen-mirroring path instead: a consent request, a cancel,
 * then an OK answered with a hand-built projection token, ending with a virtual display that draws
 * into the service's screen surface.
 */
package com.main.registrator2;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;

import com.main.gl.Render;
import com.main.text.TextManager2;
import com.main.text.TextObject;
import com.main.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /** Launches with a GPS fix at 36 km/h and 2 of 3 satellites used, then draws one frame. */
    private static List<TextObject> overlay() {
        AppStart start = new AppStart().device(true).launch();
        LocationManager locationManager = start.app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.61);
        // 10 m/s times 3.6 is 36 km/h, the V=36.0 that both overlay tests expect.
        location.setSpeed(10f);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Satellites 5 and 7 are marked as used in the fix and satellite 9 is not, which gives the
        // "2/3" shown in the first line.
        shadowOf(locationManager).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 10f, 20f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 30f, 10f, 20f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 30f, 10f, 20f, true, true, false, false, 0f, false, 0f)
                .build());
        // Delivers the posted location and GNSS callbacks before a frame is drawn.
        AppStart.idle();
        final Render render = start.service.mRenderer;
        final TextManager2 textManager = ReflectionHelpers.getField(render, "mTextManager");
        // The frame is drawn on the GL thread, so the text is polled until it appears instead of
        // being read at once.
        render.onFrameAvailable(render.getPreviewTexture());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return textManager.txtcollection.get(0).text.length() > 0;
            }
        });
        return textManager.txtcollection;
    }

    @Test
    public void theOverlayShowsTimeSpeedAndPositionInEnglish() {
        // The preference is written before overlay() launches, so the renderer starts with this
        // colour.
        new Pref(new AppStart().app).setIndexColor(11);
        List<TextObject> texts = overlay();
        // With GPS shown, the first entry holds used/seen satellites, the coordinates to eight
        // decimals and the accuracy in metres. Time, date and the speed of 36.0 km/h form the
        // second entry.
        assertEquals(" ~2/3   latitude:55.75000000 longitude:37.61000000 ACCURACY:5m", texts.get(0).text);
        assertTrue(texts.get(1).text, texts.get(1).text.matches(" \\d\\d:\\d\\d:\\d\\d \\d\\d-\\d\\d-\\d{4} V=36\\.0km/h"));
        assertEquals("DVR Luxe Android", texts.get(2).text);
        // The third and fourth entries are fixed texts; only the start of the trial notice is
        // checked.
        assertTrue(texts.get(3).text.startsWith("this Trial version"));
        assertEquals(1f, texts.get(0).color[0], 0f); // red, colour 11
        assertEquals(0f, texts.get(0).color[1], 0f);
    }

    @Test
    public void inRussianWithoutGpsOnlyTheBottomLineAndTheBanner() {
        Pref pref = new Pref(new AppStart().app);
        // Language index 1 switches the labels to Russian, and showGPS false drops the coordinate
        // entry, so every later entry moves up by one.
        pref.setIndexLang(1);
        pref.setShowGPS(false);
        List<TextObject> texts = overlay();
        // The speed unit appears in upper-case Russian in place of km/h.
        assertTrue(texts.get(0).text, texts.get(0).text.endsWith(" V=36.0КМ/Ч"));
        assertEquals("DVR Luxe Android", texts.get(1).text);
        assertTrue(texts.get(2).text.startsWith("ПРОБНАЯ ВЕРСИЯ"));
        // The Russian latitude label appears in no entry at all, not only in the first one.
        for (TextObject text : texts) assertFalse(text.text.contains("ШИРОТА"));
    }

    @Test
    public void theScreenIsMirroredIntoTheVideoAfterConsent() {
        // With screen showing on, launch asks for media-projection consent by starting an activity
        // for a result.
        new Pref(new AppStart().app).setShowScreen(true);
        AppStart start = new AppStart().device(true).launch();
        ShadowActivity.IntentForResult consent = shadowOf(start.activity).getNextStartedActivityForResult();
        assertEquals(ServiceReg.REQUEST_MEDIA_PROJECTION, consent.requestCode);

        // A cancelled answer is reported with a "cancel" toast.
        start.activity.onActivityResult(ServiceReg.REQUEST_MEDIA_PROJECTION, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());

        // The system's answer to OK: a projection token (here a do-nothing one).
        final Binder token = new Binder();
        // The proxy answers asBinder with the token. Every other method returns false, 0 or null
        // according to its return type.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("asBinder")) return token;
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? false : type == int.class ? 0 : null;
                    }
                });
        // attachInterface makes the token's queryLocalInterface return the proxy, so code that
        // turns the extra back into an IMediaProjection gets this proxy object.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, (IBinder) token);
        // Since Android 14 a projection wants a callback, but only from apps that target it;
        // the host enables that change for every app, a device not for this one (targetSdk 25).
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(269849258L)));
        // The overrides are cleared right after this call, so the disabled change does not leak
        // into later code in the same JVM.
        start.activity.onActivityResult(ServiceReg.REQUEST_MEDIA_PROJECTION, Activity.RESULT_OK, data);
        Compatibility.clearOverrides();

        // The test expects the display to draw into the service's own screen surface, at a width
        // of 960 on this device setup.
        VirtualDisplay display = ReflectionHelpers.getField(start.service, "mVirtualDisplay");
        assertSame(ReflectionHelpers.getField(start.service, "mSurfaceScreenDesktop"), display.getSurface());
        assertEquals(960, display.getDisplay().getWidth());
    }
}
