package com.torlabex.whatsapp.sticker.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SyncTaskRegistryTest {
    @Test
    public void registeredTasksAreFoundByKeyInRegistrationOrder() {
        SyncListener ringtone = new SyncListener() {
        };
        SyncListener music = new SyncListener() {
        };
        SyncTaskRegistry.registerTask("ringtone_item", ringtone);
        SyncTaskRegistry.registerTaskWithFlag("music_item", true, music);
        assertSame(ringtone, SyncTaskRegistry.getTaskByKey("ringtone", "item"));
        assertSame(music, SyncTaskRegistry.getTask("music_item"));
        assertEquals(1, SyncTaskRegistry.getTaskIndex("music", "item") - SyncTaskRegistry.getTaskIndex("ringtone", "item"));
        assertNull(SyncTaskRegistry.getTask("playlist_item"));
        assertEquals(-1, SyncTaskRegistry.getTaskIndex("playlist", "item"));
    }
}
