/*
 * Runs DirSize in a separate Java process whose working folder is the temporary folder. It checks
 * that the process exits with 0 and prints only the folder name, " - ", and the total bytes of
 * every file below it: 10 + 32 = 42, with no trailing line break.
 */
package net.torrinex.jagg.textui;

import static net.torrinex.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirSizeTest {

   @TempDir
   File folder;

   @Test
   void printsNameAndTotalLengthOfWorkingFolder() throws Exception {
      write(folder, "a.bin", 10);
      write(folder, "sub/deeper/b.bin", 32);
      // The classpath is the location the compiled DirSize class was loaded from.
      String classes = new File(DirSize.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
      Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
         DirSize.class.getName()).directory(folder).redirectErrorStream(true).start();
      // Reading all of the merged output before waitFor keeps the child process from blocking on a
      // full pipe.
      String printed = new String(process.getInputStream().readAllBytes());
      assertEquals(0, process.waitFor());
      assertEquals(folder.getName() + " - 42", printed);
   }
}
