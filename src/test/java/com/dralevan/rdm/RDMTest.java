/*
 * Tests the RDM message type on its own. A message serialized with toXML and parsed back must keep
 * its action, sessionId, mode and row properties, including quotes, an ampersand, angle brackets
 * and non-ASCII text. A message without errorCode or mode gets 0 and INSERT, non-XML input gives
 * null, and each property without an id becomes its own row.
 */
package com.dralevan.rdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import com.dralevan.AppTestCase;

import org.junit.Test;

public class RDMTest extends AppTestCase {

    @Test
    public void xmlRoundTripKeepsAttributesAndRows() {
        RDM rdm = new RDM("newsapp", "news_en", "S1", "com.rdes.engine.news.RDNewsEngine#getNews", "update");
        // The two-argument setRDMProperty writes to a default row and the three-argument form
        // writes to row 1001, which is why getAllRows returns "1" and "1001".
        rdm.setRDMProperty("heading", "Tom & Jerry's \"<show>\" हिंदी");
        rdm.setRDMProperty("1001", "news_state", "READ");
        RDM back = RDM.parseRDMMessage(rdm.toXML());

        assertEquals("com.rdes.engine.news.RDNewsEngine#getNews", back.getAction());
        assertEquals("S1", back.getRDMAttribute("sessionId"));
        assertEquals(RDM.MODE.UPDATE, back.getMode());
        assertEquals("Tom & Jerry's \"<show>\" हिंदी", back.getRDMProperty("heading"));
        assertEquals("READ", back.getRDMProperty("1001", "news_state"));
        String[] rows = back.getAllRows();
        // Sorting first makes the comparison independent of the order getAllRows returns.
        Arrays.sort(rows);
        assertArrayEquals(new String[] {"1", "1001"}, rows);
    }

    @Test
    public void errorCodeAndModeDefaults() {
        RDM plain = RDM.parseRDMMessage("<rdm action='A'></rdm>");
        assertEquals(Integer.valueOf(0), plain.getErrorCode());
        assertEquals(RDM.MODE.INSERT, plain.getMode());
        RDM failed = RDM.parseRDMMessage("<rdm action='A' errorCode='-8' mode='delete'><property id='3' k='v'/></rdm>");
        assertEquals(Integer.valueOf(-8), failed.getErrorCode());
        assertEquals(RDM.MODE.DELETE, failed.getMode());
        // Unreadable input makes parseRDMMessage return null rather than throw.
        assertNull(RDM.parseRDMMessage("not xml"));
    }

    @Test
    public void propertiesWithoutIdAreKeptAsRowsOfTheirOwn() {
        RDM rdm = RDM.parseRDMMessage("<rdm action='A'><property name='a'/><property name='b'/><property name='c'/></rdm>");
        // Three id-less properties give three rows, not one merged row.
        assertEquals(3, rdm.getAllRows().length);
    }
}
