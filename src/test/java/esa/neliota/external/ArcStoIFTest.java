/*
 * Exercises ArcStoIF on a temporary tree. One test copies a record directory into an archive, then
 * measures, lists and zips the copy, and deletes the source. The other checks the results for a
 * missing directory and for a non-recursive delete of a non-empty one.
 */
package esa.neliota.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArcStoIFTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ArcStoIF storage = new ArcStoIF();

    @Test
    public void copiesZipsListsSizesAndDeletesARecord() throws Exception {
        File record = tmp.newFolder("in", "E1");
        Files.write(new File(record, "E1_R.fits").toPath(), new byte[100]);
        Files.write(new File(record, "E1_I.fits").toPath(), new byte[50]);
        Files.write(new File(record, "notes.txt").toPath(), new byte[10]);
        File archive = tmp.newFolder("archive");

        // copyDirectory places the source folder itself inside the target, so the copy is
        // archive/E1.
        assertEquals(ArcStoIF.SUCCESS, storage.copyDirectory(record.getPath(), archive.getPath()));
        String copy = archive + File.separator + "E1" + File.separator;
        // The size is the sum of the file lengths: 100 + 50 + 10 = 160.
        assertEquals(160, storage.getDirectorySize(copy));
        // Code 200 selects the _R file and 201 the _I file; the .txt file matches neither.
        assertEquals(Arrays.asList("E1_R.fits"), storage.getFitsFilesByFilter(copy, 200));
        assertEquals(Arrays.asList("E1_I.fits"), storage.getFitsFilesByFilter(copy, 201));
        assertTrue(storage.fileExists(storage.getFitsFile(copy, "E1", 201)));
        assertEquals("E1", storage.getNameFromPath(copy));

        String zip = copy + "E1.zip";
        assertEquals(ArcStoIF.SUCCESS, storage.zipDirectory(copy, zip));
        // Zipping a second time over the existing zip also succeeds. The zip inside the zipped
        // directory is not added to itself, so only the three original files are listed.
        assertEquals(ArcStoIF.SUCCESS, storage.zipDirectory(copy, zip));
        ArrayList<String> entries = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("E1_I.fits", "E1_R.fits", "notes.txt"), entries);
        // Extensions match regardless of case: "TXT" finds notes.txt.
        assertEquals(Arrays.asList("notes.txt"), storage.GetContentsByExtension(copy, new String[] {"TXT", "png"}));

        assertEquals(ArcStoIF.SUCCESS, storage.deleteDirectory(record.getPath(), true));
        assertFalse(storage.directoryExists(record.getPath()));
    }

    @Test
    public void missingDirectories() throws Exception {
        String none = tmp.getRoot() + "/none";
        assertEquals(ArcStoIF.NOT_FOUND, storage.deleteDirectory(none, true));
        // A missing directory yields null listings rather than empty ones.
        assertNull(storage.GetContents(none));
        assertNull(storage.GetContentsByExtension(none, new String[] {"png"}));
        File full = tmp.newFolder("full");
        Files.write(new File(full, "a").toPath(), new byte[1]);
        // With the recursive flag false, a non-empty directory is not deleted and FAILURE is
        // returned.
        assertEquals(ArcStoIF.FAILURE, storage.deleteDirectory(full.getPath(), false));
        assertTrue(storage.directoryExists(full.getPath()));
    }
}
