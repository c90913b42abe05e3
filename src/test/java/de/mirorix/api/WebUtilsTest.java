/*
 * Plain JUnit test, with no Android runner, of how WebUtils.requestifyIdCollection splits ids into
 * comma-joined request strings of at most forty ids each.
 */
package de.mirorix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class WebUtilsTest {

    @Test
    public void idsAreSplitIntoRequestsOfAtMostFortyWithoutTrailingCommas() {
        List<String> ids = new ArrayList<String>();
        // 85 ids give 40 + 40 + 5, so three requests, the last holding "81" to "85".
        for (int i = 1; i <= 85; i++) {
            ids.add(Integer.toString(i));
        }
        String[] requests = WebUtils.requestifyIdCollection(ids);
        assertEquals(3, requests.length);
        assertEquals(String.join(",", ids.subList(0, 40)), requests[0]);
        assertEquals(String.join(",", ids.subList(40, 80)), requests[1]);
        assertEquals("81,82,83,84,85", requests[2]);
        // Exactly 40 ids fit in one request, and an empty list gives no requests at all.
        assertArrayEquals(new String[] {String.join(",", ids.subList(0, 40))}, WebUtils.requestifyIdCollection(ids.subList(0, 40)));
        assertEquals(0, WebUtils.requestifyIdCollection(Collections.<String>emptyList()).length);
    }
}
