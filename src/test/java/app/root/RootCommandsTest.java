/*
 * Robolectric tests of the root file tools, run against a temporary folder. They cover renaming,
 * moving a file with a space in its name through the shell, removing shell characters from paths,
 * reading the mount table, and collecting a command's output lines. The TemporaryFolder rule gives
 * each test a fresh folder and deletes it afterwards.
 */
package app.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The root path runs for real: CI runs as root, so the shell counts as a root shell.
@RunWith(RobolectricTestRunner.class)
public class RootCommandsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileRenamerRenamesInAWritableFolder() throws Exception {
        File f = tmp.newFile("old.mp4");
        // Passing means the old name is gone and the new one sits in the same folder.
        assertTrue(FileRenamer.rename(f, "new.mp4", false));
        assertFalse(f.exists());
        assertTrue(new File(tmp.getRoot(), "new.mp4").exists());
    }

    @Test
    public void fileMoverMovesThroughTheShell() throws Exception {
        // The space in the name checks that the shell command keeps the path in one piece.
        File from = tmp.newFile("a b.mkv");
        Files.writeString(from.toPath(), "video");
        File to = new File(tmp.getRoot(), "moved.mkv");
        assertTrue(FileMover.INSTANCE.move(from.getPath(), to.getPath()));
        assertEquals("video", Files.readString(to.toPath()));
        assertFalse(from.exists());
    }

    @Test
    public void sanitizeStripsShellCharacters() {
        assertEquals("ab", FileMover.INSTANCE.sanitize("a;b"));
        // Semicolons, dollar signs and brackets are removed, but spaces and slashes stay, so "y z"
        // survives.
        assertEquals("/x/y zrm.mp4", FileMover.INSTANCE.sanitize("/x/y z$(rm).mp4"));
    }

    /**
     * Null is the expected result when the path's mount is already read-write.
     */
    @Test
    public void remountReadsTheRealMountTable() throws Exception {
        // The temporary folder lies on a read-write mount, so there is nothing to remount.
        assertNull(MountRemounter.INSTANCE.remount(tmp.getRoot().getPath(), MountRemounter.MODE_RW));
    }

    @Test
    public void execOutputThrowsOnExitCodesOneTo127() throws Exception {
        List<String> out = FileMover.INSTANCE.execOutput("echo hello");
        assertEquals(List.of("hello"), out);
        // Exit codes at both ends of 1 to 127 throw, while the exit 0 from echo returns its lines.
        assertThrows(Exception.class, () -> FileMover.INSTANCE.execOutput("exit 1"));
        assertThrows(Exception.class, () -> FileMover.INSTANCE.execOutput("exit 127"));
    }
}
