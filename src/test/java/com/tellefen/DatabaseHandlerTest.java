/*
 * Checks DatabaseHandler directly. A capture's tags, location and sensor values survive an update
 * and a read; unset sensor fields read 0, and a new capture is not backed up. Twelve captures
 * created as migrated come back newest first in pages of ten, flagged backed up, and deleting one
 * leaves eleven. A capture without a hash is refused.
 */
package com.tellefen;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.LocationModel;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialcamera.internal.media.SensorDataModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseHandlerTest extends AppTestCase {

    @Test
    public void captureKeepsTagsLocationAndSensorDataThroughTheDatabase() {
        // A stored photo row from the base class, with its id set.
        MediaModel media = addCapture("round", 1000);
        media.setTagNames(new ArrayList<>(Arrays.asList("news", "sea view")));
        LocationModel location = new LocationModel();
        location.setLatitude("59.91");
        location.setLocationName("Oslo");
        media.setLocationModel(location);
        SensorDataModel sensors = new SensorDataModel();
        sensors.setYaw(1.5);
        sensors.setHeading(270);
        media.setSensorDataModel(sensors);
        DatabaseHandler db = new DatabaseHandler(app);
        // Updates the row that matches the model's id.
        db.updateCapture(media);

        MediaModel read = db.getCapture(media.getId());
        assertEquals(Arrays.asList("news", "sea view"), read.getTagNames());
        assertEquals("59.91", read.getLocationModel().getLatitude());
        assertEquals("Oslo", read.getLocationModel().getLocationName());
        assertEquals(1.5, read.getSensorDataModel().getYaw(), 0);
        assertEquals(270, read.getSensorDataModel().getHeading(), 0);
        assertEquals(0, read.getSensorDataModel().getRoll(), 0);
        assertEquals(1000, read.getCaptureTime());
        assertFalse(read.isBackedUp());
    }

    @Test
    public void capturesComeNewestFirstInPagesAndMigratedOnesAreBackedUp() {
        ArrayList<MediaModel> migrated = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            MediaModel media = new MediaModel();
            media.setType("image");
            media.setTitle("c" + i);
            media.setCaptureTime(1000 + i);
            migrated.add(media);
        }
        DatabaseHandler db = new DatabaseHandler(app);
        // All twelve are stored and returned, one entry per capture.
        assertEquals(12, db.createCaptures(migrated).size());

        List<MediaModel> first = db.getCaptures(10, 0);
        // Page 0 holds c11 down to c2; page 1, the next ten, holds only c1 and c0.
        List<MediaModel> second = db.getCaptures(10, 1);
        assertEquals(10, first.size());
        assertEquals("c11", first.get(0).getTitle());
        assertEquals(Arrays.asList("c1", "c0"), Arrays.asList(second.get(0).getTitle(), second.get(1).getTitle()));
        // Rows from createCaptures are marked backed up, unlike the one from addCapture above.
        assertTrue(second.get(0).isBackedUp());
        // deleteCapture returns the number of rows removed.
        assertEquals(1, db.deleteCapture(second.get(0).getId()));
        assertEquals(11, db.getCaptures(100, 0).size());
    }

    @Test
    public void captureWithoutTypeOrHashIsNotStored() {
        MediaModel media = new MediaModel();
        media.setType("image");
        // With a type but no hash, addCapture returns -1 instead of a row id.
        assertEquals(-1, new DatabaseHandler(app).addCapture(media).longValue());
    }
}
