/*
 * Robolectric tests of the map screen: each test logs in through LoginTest.login, opens
 * BlMapActivity from the intent it starts, feeds GPS fixes through the shadow LocationManager and
 * checks the AMap 2D map's screen markers, the action-bar menu, toasts and the StubServer's stored
 * location records. The helpers build on each other: report delivers one fix, fix repeats report
 * until await finds the user's marker, and clockIn picks the menu entry and then reports until a
 * record is stored. The server is started once per class and its data reset before each test.
 * Waits mix looper idling with real sleeps because fixes and server replies arrive through other
 * threads.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.elbelor.location.BlLocationManager;
import com.elbelor.location.BlMapActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.elbelor.util.DateUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Shared by every test of the class and stopped once after the last.
     */
    static StubServer server;
    /**
     * Usernames as markers carry them in getObject and stored records hold them under username;
     * LIN belongs to the first login used below and MEI to the second.
     */
    static final String LIN = "8613800000001", MEI = "8613800000002", SAM = "15550100";

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        // Restores the seeded records, so stored(LIN) starts empty in every test.
        server.reset();
    }

    /** From the app's start: login, then the map started by its intent, on a device where location is allowed or not. */
    static Activity map(String mobile, String password, boolean allowed) throws Exception {
        Activity main = LoginTest.login("+86", mobile, password);
        if (allowed) {
            // Granted before the map opens, so its start-up check finds location allowed;
            // otherwise the map asks for the permission itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        BlMapActivity.open(main, null);
        ShadowLooper.idleMainLooper();
        // The intent that BlMapActivity.open started is taken from main's shadow and created
        // through AppStart.open.
        Activity map = AppStart.open(shadowOf(main).getNextStartedActivity());
        assertEquals(BlMapActivity.class, map.getClass());
        return map;
    }

    /**
     * The device reports its place once (through Robolectric's location manager, as a GPS fix with
     * satellites), 2.5 s after the previous report: the client passes on one GPS fix per 2 s interval.
     */
    static void report(Activity map, double lat, double lon) throws InterruptedException {
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setAltitude(30);
        l.setSpeed(0.5f);
        l.setTime(System.currentTimeMillis());
        // Both wall-clock and elapsed-realtime stamps are set so the fix carries current times on
        // both clocks.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        l.setExtras(extras);
        // The shadow hands the fix to the listeners registered with the location manager.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Ten rounds of idling and 50 ms sleeps, about half a second of real time.
        for (int i = 0; i < 10; i++) {                  // the client hands it on from its own thread
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The device keeps reporting a place until the user's marker shows it (bounded); returns that marker. */
    static Marker fix(Activity map, String username, double lat, double lon) throws InterruptedException {
        Marker m = null;
        // At most four reports; stops at the first marker found and returns null when none
        // appears, leaving the assertion to the caller.
        for (int n = 0; n < 4 && m == null; n++) {
            report(map, lat, lon);
            m = await(map, username, null, lat, lon, 10);
        }
        return m;
    }

    /**
     * Waits (bounded, letting the camera move) for a marker of the user on the map's screen, with the
     * snippet and at the position when they are given (lat NaN: anywhere).
     */
    static Marker await(Activity map, String username, String snippet, double lat, double lon, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            // 100 ms of looper time per try lets the camera animation move markers into place
            // before they are read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Marker m : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
                // Because && binds tighter than ||, a NaN latitude skips both coordinate checks;
                // otherwise both must lie within 1e-6 degrees.
                if (username.equals(m.getObject()) && (snippet == null || snippet.equals(m.getSnippet()))
                        && (Double.isNaN(lat) || Math.abs(m.getPosition().latitude - lat) < 1e-6
                        && Math.abs(m.getPosition().longitude - lon) < 1e-6)) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static Marker marker(Activity map, String username, String snippet) throws InterruptedException {
        // Any position, and up to 40 tries, about eight seconds of idling and sleeping together.
        return await(map, username, snippet, Double.NaN, 0, 40);
    }

    static View actionBar(Activity map, int id) {
        // The support action bar uses a custom view, which holds the title and the buttons.
        return ((AppCompatActivity) map).getSupportActionBar().getCustomView().findViewById(id);
    }

    /** The menu behind the action bar's right button. */
    static PopupMenu menu(Activity map) {
        actionBar(map, R.id.right_btn1).performClick();
        // The button's click builds the popup, so the latest one is the menu it opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(Activity map, int item) {
        PopupMenu menu = menu(map);
        // Calls the popup's listener with the item directly, as a tap on that entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The stand-in's stored fixes of a user. */
    static List<Map<String, String>> stored(String username) {
        List<Map<String, String>> out = new ArrayList<>();
        // Holds StubServer.data()'s monitor while iterating, since the test polls these records
        // while requests may still be writing them.
        synchronized (StubServer.data()) {
            for (Map<String, String> l : StubServer.data().records("location")) {
                if (username.equals(l.get("username"))) out.add(l);
            }
        }
        return out;
    }

    /** The user clocks in from the menu, and the device reports a place: the next fix is the clock-in; returns it as stored. */
    static Map<String, String> clockIn(Activity map, double lat, double lon) throws Exception {
        choose(map, R.id.location_menu_clock_in);
        // Up to four reports, each followed by up to a second of polling, stopping as soon as a
        // record exists.
        for (int n = 0; n < 4 && stored(LIN).isEmpty(); n++) {
            report(map, lat, lon);
            for (int i = 0; i < 10 && stored(LIN).isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
        }
        // Exactly one record: the clock-in is stored once and plain fixes are not stored.
        assertEquals(1, stored(LIN).size());
        return stored(LIN).get(0);
    }

    /** Opens the marker's info window (what tapping it does) and presses its clock-in history. */
    static void clockInHistory(Activity map, Marker m) {
        // showInfoWindow does what a tap on the marker does; its clock_in button is looked up in
        // the activity's decor view, where the info window is shown.
        m.showInfoWindow();
        ShadowLooper.idleMainLooper();
        map.getWindow().getDecorView().findViewById(R.id.clock_in).performClick();
    }

    /** Waits (bounded) for the date picker, picks the day of the given time (today when 0) and presses OK. */
    static void pickDay(Activity map, long time) throws InterruptedException {
        DatePickerDialog picker = null;
        // Up to 40 tries for the fragment tagged "Datepickerdialog".
        for (int i = 0; i < 40 && picker == null; i++) {
            ShadowLooper.idleMainLooper();
            picker = (DatePickerDialog) ((AppCompatActivity) map).getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
            Thread.sleep(100);
        }
        assertNotNull("date picker", picker);
        // With time 0 the picker keeps its preselected day, which the tests use as today.
        if (time != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            // Year, month and day of the given time in the default time zone.
            picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    static String title(Activity map) {
        // The title TextView inside the action bar's custom view.
        return ((TextView) actionBar(map, R.id.title)).getText().toString();
    }

    @Test
    public void aFixFromTheDeviceShowsAsTheUsersMarker() throws Exception {
        Activity map = map("13800000001", "pass0001", true);
        Marker me = fix(map, LIN, 51.5007, -0.1246);
        assertNotNull(me);
        // The marker's title is the user's display name, not the username it carries.
        assertEquals("Lin Admin", me.getTitle());
    }

    @Test
    public void clockInStoresTheNextFixOnTheStandInOnce() throws Exception {
        Activity map = map("13800000001", "pass0001", true);
        assertNotNull(fix(map, LIN, 51.5007, -0.1246));
        assertTrue(stored(LIN).isEmpty());           // plain fixes are not sent

        Map<String, String> in = clockIn(map, 51.5020, -0.1230);
        // The flag is "1" and the coordinates are those of the fix reported after choosing
        // clock-in, not of the earlier one.
        assertEquals("1", in.get("clock_in"));
        assertEquals(51.5020, Double.parseDouble(in.get("latitude")), 1e-6);
        assertEquals(-0.1230, Double.parseDouble(in.get("longitude")), 1e-6);
        // A success toast follows the store.
        assertEquals(map.getString(R.string.location_clock_in_succ), ShadowToast.getTextOfLatestToast());

        assertNotNull(fix(map, LIN, 51.5025, -0.1220));   // the flag is spent: no second clock-in
        assertEquals(1, stored(LIN).size());
    }

    @Test
    public void clockInHistoryOfTheDayShowsTheClockIn() throws Exception {
        Activity map = map("13800000001", "pass0001", true);
        assertNotNull(fix(map, LIN, 51.5007, -0.1246));
        Map<String, String> in = clockIn(map, 51.5020, -0.1230);

        clockInHistory(map, marker(map, LIN, null));
        pickDay(map, 0);                            // today, the day of the clock-in
        // The history marker's snippet is the stored time formatted as a date and time, so it is
        // found by that snippet and the clock-in coordinates.
        String when = DateUtil.timeMillisToDateStr(in.get("time"), "yyyy-MM-dd HH:mm:ss");
        assertNotNull(await(map, LIN, when, 51.5020, -0.1230, 40));
        // The title switches to the clock-in location view.
        assertEquals(map.getString(R.string.location_user_clock_in_location), title(map));
    }

    @Test
    public void aUserWithTheRightSeesAnotherUsersLastDayTrail() throws Exception {
        Activity map = map("13800000001", "pass0001", true);
        // The first login has the right, so the all-users entry is visible.
        assertTrue(menu(map).getMenu().findItem(R.id.location_menu_all_users).isVisible());
        choose(map, R.id.location_menu_all_users);
        Marker mei = marker(map, MEI, null);
        assertNotNull(mei);                         // her newest fix, of 2025-06-10
        assertEquals(22.547, mei.getPosition().latitude, 1e-6);
        assertEquals(113.968, mei.getPosition().longitude, 1e-6);
        assertEquals("Mei", mei.getTitle());
        // Another user's marker also shows, at any position.
        assertNotNull(marker(map, SAM, null));
        assertEquals(map.getString(R.string.location_menu_all_users), title(map));
    }

    @Test
    public void aUserWithoutTheRightHasNoAllUsersEntry() throws Exception {
        Activity map = map("13800000002", "pass0002", true);
        PopupMenu menu = menu(map);
        // The second login lacks the right: the entry is hidden while clock-in stays.
        assertFalse(menu.getMenu().findItem(R.id.location_menu_all_users).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.location_menu_clock_in).isVisible());
    }

    /** A loaded view outlives a pause and resume (another screen in front): the next fix moves none of its markers. */
    @Test
    public void aLoadedViewKeepsItsMarkersAndOneCompassListenerOverAPauseAndResume() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an orientation sensor so the map has something to register a compass listener on;
        // without it the counts below would be zero.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Activity map = map("13800000001", "pass0001", true);
        choose(map, R.id.location_menu_all_users);
        assertNotNull(await(map, MEI, null, 22.547, 113.968, 40));
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Pausing removes the listener and resuming adds exactly one back, so no duplicate builds
        // up.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        assertEquals(0, shadowOf(sensors).getListeners().size());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // A device fix after the resume must neither move the loaded markers nor add one for the
        // logged-in user.
        report(map, 51.5007, -0.1246);
        assertNotNull(await(map, MEI, null, 22.547, 113.968, 10));
        assertNull(await(map, LIN, null, Double.NaN, 0, 10));
    }

    /** Location refused, then granted; location switched off. */
    @Test
    public void noFixUntilLocationIsAllowedAndSwitchedOn() throws Exception {
        Activity map = map("13800000002", "pass0002", false);
        // With location refused, the map shows a toast and asks for the permission, coarse
        // location listed first.
        assertEquals(map.getString(R.string.location_app_positioning_unauthorized), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        report(map, 51.5012, -0.1242);
        // A fix reported before the grant produces no marker.
        assertNull(await(map, MEI, null, Double.NaN, 0, 10));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with request code 400, as the system would after the
        // user allows it.
        map.onRequestPermissionsResult(400, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(fix(map, MEI, 51.5012, -0.1242));

        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        map.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));   // as the system does
        ShadowLooper.idleMainLooper();
        assertEquals("Location is disabled", ShadowToast.getTextOfLatestToast());   // LocationBroadcastReceiver
        // With location switched off, clock-in is refused with a toast.
        choose(map, R.id.location_menu_clock_in);
        assertEquals(map.getString(R.string.location_location_switch_close), ShadowToast.getTextOfLatestToast());
    }

    /** A trail day draws that day's fixes (not its clock-ins); other views ignore fixes; no clock-ins, no picker. */
    @Test
    public void trailDayShowsItsFixesOtherViewsIgnoreFixesAndEmptyHistoriesOfferNoDay() throws Exception {
        Activity map = map("13800000001", "pass0001", true);
        // Loads the other user's trails through the manager singleton, which brings up the date
        // picker.
        BlLocationManager.getInstance().getUserAllTrails(MEI);
        // Picks the day that holds the given time.
        pickDay(map, 1749519000000L);
        // Trail markers carry an empty snippet, which sets them apart from clock-in markers whose
        // snippet is the time.
        assertNotNull(marker(map, MEI, ""));
        // Six seconds of looper time let the marker run along the trail to its end.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNotNull(await(map, MEI, "", 22.547, 113.968, 40)); // moved along the trail to her last fix of 2025-06-10
        report(map, 51.5007, -0.1246);
        // The trail view ignores the device's fixes: no marker for the logged-in user appears.
        assertNull(await(map, LIN, null, Double.NaN, 0, 10));

        choose(map, R.id.location_menu_all_users);
        // This user has no seeded clock-ins, so asking for the history shows a toast.
        clockInHistory(map, marker(map, SAM, null));
        // About two seconds of idling and sleeping for the history request to answer.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(map.getString(R.string.location_no_clock_in), ShadowToast.getTextOfLatestToast());
        // No date picker is opened when there is nothing to pick.
        assertNull(((AppCompatActivity) map).getSupportFragmentManager().findFragmentByTag("Datepickerdialog"));
    }
}
