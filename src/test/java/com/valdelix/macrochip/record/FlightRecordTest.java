/*
 * Tests flight records end to end. Status and telemetry frames fed to a running ControlActivity
 * should save one FlightBean per flight through FlightDao. FlightActivity lists the saved records
 * and deletes one when that dialog choice is made. The DAO's bulk calls replace or empty the
 * store. JUnit builds a new instance per test, so each test gets a fresh ControlActivity, which
 * tearDown takes down.
 */
package com.valdelix.macrochip.record;

import static com.valdelix.macrochip.FakeDrone.click;
import static com.valdelix.macrochip.FakeDrone.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.macrochip.FakeDrone;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.record.dao.FlightDao;
import com.valdelix.macrochip.record.model.FlightBean;
import com.valdelix.macrochip.record.ui.FlightActivity;
import com.valdelix.macrochip.ui.ControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlightRecordTest {

    /**
     * Uses the same store as the app's own screens, through the test application context.
     */
    private final FlightDao dao = new FlightDao(RuntimeEnvironment.getApplication());
    /**
     * Started for each test so frames from receive reach a live screen.
     */
    private final ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static FlightBean flight(float distance, float altitude, float speed) {
        FlightBean flight = new FlightBean();
        flight.setDistance(distance);
        flight.setAltitude(altitude);
        flight.setSpeed(speed);
        return flight;
    }

    @Test
    public void flightRecordedFromTakeOffToLanding() throws Exception {
        long start = System.currentTimeMillis();
        // Status 0x03 begins a flight and status 0x02 at the end saves it. The telemetry in
        // between supplies the record's values.
        receive(0x0e, 0x03);
        // Distance 0x026c is 620 tenths, or 62.0 m. Altitude 100 and speed 20 tenths give the 10.0
        // and 2.0 saved below.
        receive(0x00, 0x6c, 0x02, 0x64, 0, 0x14, 0, 0, 0, 0x01);
        // These smaller readings do not lower the saved altitude and speed.
        receive(0x00, 0x10, 0, 0x10, 0, 0x10, 0, 0, 0, 0x01);
        // 620 m is kept as 500
        receive(0x00, 0x38, 0x18, 0, 0, 0, 0, 0, 0, 0x01);
        receive(0x0e, 0x08);
        receive(0x0e, 0x0f);
        // Nothing is saved mid-flight, even after statuses 0x08 and 0x0f. Those only write their
        // emergency-stop and low-power lines to the log.
        assertEquals(0, dao.getAll().size());
        assertTrue(FakeDrone.log().contains("飞机紧急停止") && FakeDrone.log().contains("飞机低电"));
        receive(0x0e, 0x02);
        List<FlightBean> saved = dao.getAll();
        assertEquals(1, saved.size());
        assertEquals("500.0 10.0 2.0", saved.get(0).getDistance() + " " + saved.get(0).getAltitude() + " " + saved.get(0).getSpeed());
        // The record carries a timestamp taken during the test.
        assertTrue(saved.get(0).getDate() >= start);

        // A second take-off and landing with no telemetry between them saves no new record.
        receive(0x0e, 0x03);
        receive(0x0e, 0x02);
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void recordsScreenListsDeletesAndGoesBack() {
        dao.saveAll(Arrays.asList(flight(120.5f, 30f, 4.5f), flight(80f, 20f, 3f)));
        click(controller.get(), R.id.button_flyRecord);
        FlightActivity screen = Robolectric.buildActivity(FlightActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.content_lv);
        // Both saved flights are listed, and row 0 is the 120.5 m one.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String shown = ((TextView) row.findViewById(R.id.distance_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.speed_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.altitude_tv)).getText();
        // Distance and speed get units appended, and altitude shows one decimal.
        assertEquals("120.5m 4.5m/s 30.0m", shown);

        // Tapping a row opens a dialog whose first item deletes it. Choosing it removes the row
        // and its stored record, leaving the 80 m flight.
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.redord_delete), dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(80f, dao.getAll().get(0).getDistance(), 0);

        click(screen, R.id.back_tv);
        // The back label finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void daoSaveAllReplacesAndDeleteAllEmpties() {
        dao.save(flight(10f, 0, 0));
        dao.saveAll(Arrays.asList(flight(1f, 2f, 3f), flight(4f, 5f, 6f)));
        // A count of 2, not 3, shows that saveAll replaced the earlier single save.
        assertEquals(2, dao.getAll().size());
        dao.deleteAll();
        assertEquals(0, dao.getAll().size());
    }
}
