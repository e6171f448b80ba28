package net.torrinex;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the tests: files of a given length, and a bounded wait for events that arrive on
 * other threads.
 */
public class TestSupport {

    public static File write(File pFolder, String pPath, int pLength) throws IOException {
        File file = new File(pFolder, pPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[pLength]);
        return file;
    }

    public static void waitUntil(BooleanSupplier pCondition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!pCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not reached within 10 seconds");
            }
            Thread.sleep(10);
        }
    }
}
