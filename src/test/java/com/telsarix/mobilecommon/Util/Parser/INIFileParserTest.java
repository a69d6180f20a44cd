package com.telsarix.mobilecommon.Util.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update file list (patch ini) rests on this parser: sections, key=value pairs and the CRC line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class INIFileParserTest {

    private static INIFileParser parse(String text) {
        INIFileParser parser = new INIFileParser();
        assertTrue(parser.doParsing(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        return parser;
    }

    @Test
    public void readsSectionsPairsAndCrc() {
        INIFileParser p = parse("[ENGINE]\nversion=2.5.20\npath=a=b\n=skipped\n\n[FILES]\ncount=3\n\n<crc:1A2B>\n");
        assertEquals("2.5.20", p.getValue("ENGINE", "version"));
        assertEquals("a=b", p.getValue("ENGINE", "path"));
        assertEquals(2, p.getFirstKeySize("ENGINE"));
        assertEquals("3", p.getValue("FILES", "count"));
        assertEquals("1A2B", p.getValue("CRC", "crc"));
        assertNull(p.getValue("MISSING", "x"));
    }

    @Test
    public void headerOnLastLineFailsAndLeavesNoData() {
        INIFileParser parser = new INIFileParser();
        assertFalse(parser.doParsing(new ByteArrayInputStream("[ENGINE]".getBytes(StandardCharsets.UTF_8))));
        assertNull(parser.getParsingData());
        assertFalse(parser.doParsing(null));
    }
}
