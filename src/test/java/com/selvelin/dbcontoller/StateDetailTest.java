package com.selvelin.dbcontoller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvelin.host.Host;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateDetailTest {

    @Test
    public void readsStateIdAndNameFromTheConfigFile() throws Exception {
        Host.freshDatabase();
        assertNull(StateDetail.getStateDetail("").get_id());

        Files.writeString(DbFileManager.getConfigFile().toPath(), "Device config\nid:7\nname:Greater\nAccra\n");
        StateDetail state = StateDetail.getStateDetail("");
        assertEquals("7", state.get_id());
        assertEquals("Greater Accra", state.get_name());
    }
}
