package com.bravato.apt.commons;

import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android framework, so RuntimeEnvironment can hand the helper a working
 * application Context.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageFileHelperTest {
    @Test
    public void aFileOnExternalStorageHasNoDocumentBeforeATreeIsPicked() {
        assertNull(StorageFileHelper.toDocumentFile(new File("/storage/sdcard1/Movies/a.mp4"), false, RuntimeEnvironment.getApplication()));
    }
}
