package de.torralix.fleetbutler.start;

import android.app.Activity;

import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BoxCar car = new BoxCar();
        try {
            Activity screen = car.openBooking();
            System.out.println("SCREEN " + screen.getClass().getName());
            for (String t : Launcher.visibleTexts(screen)) System.out.println("  " + t);
            car.idle(Duration.ofSeconds(3));
            System.out.println("connected? " + de.torralix.fleetbutler.helper.VehicleConnectionHelper.getCurrentInstance().getConnectionStatus());
            android.view.View slider = screen.findViewById(R.id.start_booking_slider);
            System.out.println("slider " + slider.isShown() + " " + slider.getWidth() + "x" + slider.getHeight());
            BoxCar.slide(slider);
            car.idle(Duration.ofSeconds(5));
            System.out.println("box logged in " + car.box.loggedIn);
            Activity next = car.next(screen);
            System.out.println("NEXT " + next.getClass().getName());
            for (String t : Launcher.visibleTexts(next)) System.out.println("  " + t);
        } finally {
            car.close();
        }
    }
}
