/*
 * Checks both ways StateDetail is read: getStateDetail parses the config file, giving a null id on
 * a fresh database, and parseXML reads Id and State elements either from a parser already inside
 * the root element or from a document holding only an Id.
 */
package com.selvelin.dbcontoller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvelin.host.Host;

import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class StateDetailTest {

    @Test
    public void readsStateIdAndNameFromTheConfigFile() throws Exception {
        Host.freshDatabase();
        assertNull(StateDetail.getStateDetail("").get_id());

        // The name runs over two lines, and both come back joined by a space.
        Files.writeString(DbFileManager.getConfigFile().toPath(), "Device config\nid:7\nname:Greater\nAccra\n");
        StateDetail state = StateDetail.getStateDetail("");
        assertEquals("7", state.get_id());
        assertEquals("Greater Accra", state.get_name());
    }

    /**
     * The timeout turns a parse that never ends into a failure instead of a hang.
     */
    @Test(timeout = 10000)
    public void parseXmlReadsIdAndStateFromTheParsersPositionOrAWholeDocument() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader("<StateDetail><Id>7</Id><State>Greater Accra</State></StateDetail>"));
        // Two nextTag calls leave the parser on the Id start tag, inside StateDetail.
        parser.nextTag();
        parser.nextTag();
        StateDetail state = StateDetail.parseXML(parser);
        assertEquals("7 Greater Accra", state.get_id() + " " + state.get_name());

        // New input with no nextTag: the parser sits at the document start, with no wrapping
        // element.
        parser.setInput(new StringReader("<Id>9</Id>"));
        assertEquals("9", StateDetail.parseXML(parser).get_id());
    }
}
