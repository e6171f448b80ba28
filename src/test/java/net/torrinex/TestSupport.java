package net.torrinex;

import static org.junit.jupiter.api.Assertions.fail;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the tests: files of a given length, and a bounded wait for events that arrive on
 * other threads.
 */
public class TestSupport {

    /**
     * Creates any missing folders on the way and fills the file with pLength zero bytes, so only
     * its length matters to the tests.
     */
    public static File write(File pFolder, String pPath, int pLength) throws IOException {
        File file = new File(pFolder, pPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[pLength]);
        return file;
    }

    /**
     * Polls every 10 ms and fails the test once 10 seconds pass without pCondition holding; it
     * returns at once if the condition already holds.
     */
    public static void waitUntil(BooleanSupplier pCondition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!pCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not reached within 10 seconds");
            }
            Thread.sleep(10);
        }
    }

    /**
     * A listener for FileMetaDataProgress that holds each thread reading pFile, after counting it on
     * pEntered, until pRelease opens.
     */
    public static PropertyChangeListener holdReading(File pFile, CountDownLatch pEntered, CountDownLatch pRelease) {
        return pEvent -> {
            if (pFile.equals(pEvent.getNewValue())) {
                pEntered.countDown();
                try {
                    // The hold is bounded, so a test that never opens pRelease cannot keep the
                    // reading thread forever; an interrupt also ends it early.
                    pRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        };
    }
}
