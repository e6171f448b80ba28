/*
 * Checks FileMetaData, a tree of sizes built from a real folder. It covers the totals of byte
 * length and file count over nested files, sorted child names, and symbolic links. It also covers
 * keeping versus rebuilding child entries, parent lookup, and the background parent load with the
 * state events it fires. Each test works in its own JUnit temporary folder.
 */
package net.torrinex.io;

import static net.torrinex.TestSupport.holdReading;
import static net.torrinex.TestSupport.waitUntil;
import static net.torrinex.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileMetaDataTest {

    @TempDir
    File folder;

    @Test
    void lengthSumsEveryFileSizeCountsFilesAndNamesComeSorted() throws Exception {
        write(folder, "b.bin", 10);
        write(folder, "a/one.bin", 20);
        write(folder, "a/deeper/two.bin", 30);
        new File(folder, "a/empty").mkdir();
        FileMetaData data = new FileMetaData(folder);
        // 10 + 20 + 30 = 60; the empty folder a/empty adds no length and is not counted by size,
        // which counts the three files only.
        assertEquals(60, data.length());
        assertEquals(3, data.size());
        // Only direct children are listed, sorted by name, so "a" comes before "b.bin".
        assertEquals(List.of("a", "b.bin"), data.getChildNames());
        // A plain file yields an empty list of child names, not null.
        assertEquals(List.of(), data.getChildMetaData("b.bin").getChildNames());
    }

    @Test
    void linksKeepTheirOwnNamesAndALinkBackUpIsNotScannedAgain() throws Exception {
        write(folder, "t.bin", 10);
        // Relative link: "l" resolves to t.bin in the same folder, yet is keyed under its own name
        // "l".
        Files.createSymbolicLink(new File(folder, "l").toPath(), Path.of("t.bin"));
        write(folder, "d/f.bin", 5);
        Files.createSymbolicLink(new File(folder, "d/up").toPath(), Path.of(".."));
        FileMetaData data = new FileMetaData(folder);
        assertEquals(Set.of("d", "l", "t.bin"), data.getChildMetaData().keySet());
        // 25 = t.bin 10 + link l to t.bin 10 + d/f.bin 5; the link d/up points back at the scanned
        // folder and adds nothing, so it is not walked again.
        assertEquals(25, data.length());
        assertEquals(3, data.size());
    }

    @Test
    void loadKeepsChildrenWhileReloadReplacesThemAndSeesNewFiles() throws Exception {
        write(folder, "a.bin", 10);
        FileMetaData data = new FileMetaData(folder);
        FileMetaData child = (FileMetaData) data.getChildMetaData().get("a.bin");
        // Loading again keeps the existing child objects, so the same instance is found
        // afterwards.
        data.loadChildMetaData();
        assertSame(child, data.getChildMetaData().get("a.bin"));
        write(folder, "b.bin", 5);
        // Reloading builds new child objects and picks up b.bin, which was written after
        // construction.
        data.reloadChildMetaData();
        assertNotSame(child, data.getChildMetaData().get("a.bin"));
        assertTrue(data.getChildMetaData().containsKey("b.bin"));
    }

    @Test
    void parentOfRootIsNoneAndBuiltParentHoldsThisChild() throws Exception {
        // The first file system root has no parent.
        FileMetaData root = new FileMetaData(File.listRoots()[0]);
        root.loadParentMetaData();
        // The state is LOADED even though the parent is null, so "no parent" is kept apart from
        // "not loaded yet".
        assertEquals(FileMetaData.PARENT_METADATA_LOAD_STATE_LOADED, root.getParentMetaDataLoadState());
        assertNull(root.getParentMetaData());

        FileMetaData data = new FileMetaData(write(folder, "a.bin", 10));
        // Called without a prior load, it still returns the parent folder.
        FileMetaData parent = data.getParentMetaData();
        assertEquals(folder.getCanonicalPath(), parent.getFullName());
        // The parent holds this very object as its child rather than a second copy for a.bin.
        assertSame(data, parent.getChildMetaData().get("a.bin"));
    }

    @Test
    void backgroundParentLoadReportsOnAnotherThreadAndStartsOnce() throws Exception {
        // The hold listener matches events with File.equals, so the parent is named in canonical
        // form to equal the file the loader reports.
        File parentFile = folder.getCanonicalFile();
        FileMetaData data = new FileMetaData(write(folder, "a.bin", 10));
        List states = Collections.synchronizedList(new ArrayList());
        List threads = Collections.synchronizedList(new ArrayList());
        data.addPropertyChangeListener(pEvent -> {
            threads.add(Thread.currentThread());
            states.add(pEvent.getNewValue());
        });
        // Holds each loader while it reads the parent, so that a second call falls while loading.
        CountDownLatch loaders = new CountDownLatch(2);
        // Opened in the finally block below to let the held loader go on.
        CountDownLatch release = new CountDownLatch(1);
        PropertyChangeListener hold = holdReading(parentFile, loaders, release);
        FileMetaDataProgress.getInstance().addPropertyChangeListener(hold);
        try {
            data.loadParentMetaDataBackground();
            // A count of 1 means that the first loader is now held inside the read of the parent.
            waitUntil(() -> loaders.getCount() == 1);
            data.loadParentMetaDataBackground();
            // The count stays at 1 for a full second, so the second call started no loader while
            // the first was still running; a second loader would have brought it to 0.
            assertFalse(loaders.await(1, TimeUnit.SECONDS));
        } finally {
            // Releasing in finally lets the held loader finish even when an assertion fails, and
            // the listener is removed from the shared progress instance so that later tests are
            // not held.
            release.countDown();
            FileMetaDataProgress.getInstance().removePropertyChangeListener(hold);
        }
        waitUntil(() -> states.size() >= 2);
        // Exactly one LOADING and one LOADED event, in that order, which confirms that only one
        // load ran.
        assertEquals(List.of(FileMetaData.PARENT_METADATA_LOAD_STATE_LOADING,
                             FileMetaData.PARENT_METADATA_LOAD_STATE_LOADED), states);
        assertFalse(threads.contains(Thread.currentThread()));
        assertEquals(parentFile.getPath(), data.getParentMetaData().getFullName());
    }
}
