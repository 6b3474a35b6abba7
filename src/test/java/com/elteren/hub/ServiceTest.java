/*
 * Reads Service objects from JSON with Gson and checks the validity rules for phone, name and
 * address, including blank and null fields.
 */
package com.elteren.hub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static Service read(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), Service.class);
    }

    private static boolean validPhone(String phone) {
        return read("{'phone':'" + phone + "'}").hasValidPhone();
    }

    @Test
    public void phoneNeedsSevenDigitsOrPlusSignsAfterCleaning() {
        // Only digits and + count: '(555) 12-34' leaves 5551234 and '+123456' leaves seven
        // characters, while '+1 23' leaves four and '555-123' six.
        assertTrue(validPhone("(555) 12-34"));
        assertTrue(validPhone("+123456"));
        assertFalse(validPhone("+1 23"));
        assertFalse(validPhone("555-123"));
        assertFalse(validPhone("call us"));
        assertFalse(validPhone("   "));
        assertFalse(read("{'phone':null}").hasValidPhone());
    }

    @Test
    public void addressAndNameMustHoldMoreThanWhitespace() {
        Service full = read("{'name':'Jansen','address':'Markt 1'}");
        assertTrue(full.hasValidName());
        assertTrue(full.hasValidAddress());
        // The Java \\t becomes a JSON tab escape, so the name holds just a space and a tab.
        Service blank = read("{'name':' \\t','address':'  '}");
        assertFalse(blank.hasValidName());
        assertFalse(blank.hasValidAddress());
        Service nulls = read("{'name':null,'address':null}");
        assertFalse(nulls.hasValidName());
        assertFalse(nulls.hasValidAddress());
    }
}
