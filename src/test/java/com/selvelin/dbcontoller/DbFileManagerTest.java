/*
 * Checks how DbFileManager picks its volume: a ContextWrapper reports an internal directory and a
 * card directory as the external files dirs. Initialization returns false while the card has no
 * database, and true once the schema is loaded at the card's database path, after which
 * dynamicDbfile points there and the malpractice folder exists.
 */
package com.selvelin.dbcontoller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.selvelin.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbFileManagerTest {

    @Test
    public void initializationUsesTheSecondVolumeOnlyWhenItHoldsTheDatabase() throws Exception {
        File internal = new File(Files.createTempDirectory("internal").toFile(), "files");
        File card = new File(Files.createTempDirectory("card").toFile(), "files");
        ContextWrapper device = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {internal, card};
            }
        };
        // The card holds no database yet, so the second volume is not chosen.
        assertFalse(DbFileManager.createInitializationFolders(device));

        Host.fromSchema(new File(card, "DradeTixApp/Databases/WaecGhBio.db3"), "WaecGhBio.sql");
        try {
            assertTrue(DbFileManager.createInitializationFolders(device));
            assertEquals(new File(card, "DradeTixApp/Databases/WaecGhBio.db3"), DbFileManager.dynamicDbfile());
            assertTrue(DbFileManager.getMalpracticeFolder().isDirectory());
        } finally {
            // Run in finally, as Host.freshDatabase does, so later tests don't keep the temporary
            // card's paths.
            DbFileManager.createInitializationFoldersInternalStorage();
        }
    }
}
