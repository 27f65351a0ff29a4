/*
 * Asks FileUtil.getPictureFile for twenty files in a row without writing any of them. It checks
 * that each file lies directly in Constant.PHOTO_PATH and ends in .jpg, and that all twenty names
 * differ. It also checks that the photo folder exists afterwards.
 */
package com.mivalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mivalia.Jellyfish.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /** takePicture and PictureProcess ask for a second file right after the first, before either is written. */
    @Test
    public void filesAskedForInOneBurstAllGetTheirOwnName() {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            File file = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
            assertEquals(new File(Constant.PHOTO_PATH), file.getParentFile());
            assertTrue(file.getName().endsWith(".jpg"));
            names.add(file.getName());
        }
        // A repeated name would collapse into one entry of the HashSet and leave fewer than 20.
        assertEquals(20, names.size());
        assertTrue(new File(Constant.PHOTO_PATH).isDirectory());
    }
}
