/*
 * Checks AppUtils.formatTemperature, which takes tenths of a degree Celsius (366 is 36.6) and
 * returns the number and the unit as two strings. After AppSettings.setTemperatureUnit(0) it gives
 * Fahrenheit, cut to four characters rather than rounded.
 */
package com.quaronix.powermanager.util;

import static org.junit.Assert.assertArrayEquals;

import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.prefs.AppSettings;

import org.junit.Test;

public class AppUtilsTest extends AppTest {
    @Test
    public void temperatureIsShownInTheChosenUnitCutToFourCharacters() {
        assertArrayEquals(new String[]{"36.6", "°C"}, AppUtils.formatTemperature(366));
        // Negative input keeps one decimal, so -50 shows as "-5.0".
        assertArrayEquals(new String[]{"-5.0", "°C"}, AppUtils.formatTemperature(-50));
        AppSettings.setTemperatureUnit(0);
        // 36.6 °C is 97.88 °F
        assertArrayEquals(new String[]{"97.8", "°F"}, AppUtils.formatTemperature(366));
    }
}
