/*
 * Drives the Swing directory browser end to end. An anonymous subclass supplies the start folder,
 * and start runs on the event dispatch thread. The tests then inspect the frame title, layout,
 * table rows, status bar, licence dialog and stored window bounds. Row selections go through
 * invokeAndWait, so the selection handling has finished before each assertion. Every window is
 * disposed after each test. The background parent load is made visible by holding the progress
 * reader with the listener from TestSupport.
 */
package net.torrinex.jagg.swingui;

import static net.torrinex.TestSupport.holdReading;
import static net.torrinex.TestSupport.waitUntil;
import static net.torrinex.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.torrinex.io.FileMetaDataProgress;

class DirectoryAnalyzerTest {

  @TempDir
  File folder;

  File sub;

  @BeforeEach
  void makeFolders() throws Exception {
    // Canonical form makes the paths built here equal the folder paths that appear after moving up
    // to a parent.
    folder = folder.getCanonicalFile();
    write(folder, "file.bin", 100);
    // With the next file, sub totals 1500 + 700 = 2200 bytes.
    write(folder, "sub/a.bin", 1500);
    write(folder, "sub/deeper/b.bin", 700);
    sub = new File(folder, "sub");
  }

  @AfterEach
  void closeWindows() throws Exception {
    // Disposes every window, dialogs included, on the dispatch thread, so no window from one test
    // remains for the next, which scans Window.getWindows().
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  DirectoryAnalyzer start(File pFolder) throws Exception {
    // Overriding getStartDirectory hands the analyzer its folder directly, with no prompt to
    // choose one.
    DirectoryAnalyzer analyzer = new DirectoryAnalyzer() {
      protected File getStartDirectory(Component pParent) {
        return pFolder;
      }
    };
    // invokeAndWait returns only once start has run on the dispatch thread and the frame is built.
    SwingUtilities.invokeAndWait(analyzer::start);
    return analyzer;
  }

  void select(JTable pTable, int pRow) throws Exception {
    SwingUtilities.invokeAndWait(() -> pTable.setRowSelectionInterval(pRow, pRow));
  }

  /**
   * Reads the first column of each row, which holds the name.
   */
  List names(JTable pTable) {
    List names = new ArrayList();
    for (int row = 0; row < pTable.getRowCount(); row++) {
      names.add(pTable.getValueAt(row, 0));
    }
    return names;
  }

  boolean titled(DirectoryAnalyzer pAnalyzer, File pFolder) {
    // The expected title is the absolute path followed by " - DirectoryAnalyzer".
    return (pFolder.getAbsolutePath() + " - DirectoryAnalyzer").equals(pAnalyzer.directoryAnalyzerFrame.getTitle());
  }

  @Test
  void startOpensWindowOnStartFolderAndSavesItsBounds() throws Exception {
    // Clearing the stored preferences makes the default size of 480 by 640 and the location of 10,
    // 10 apply.
    Preferences.userNodeForPackage(DirectoryAnalyzer.class).clear();
    DirectoryAnalyzer analyzer = start(folder);
    assertTrue(titled(analyzer, folder));
    Container content = analyzer.directoryAnalyzerFrame.getContentPane();
    BorderLayout layout = (BorderLayout) content.getLayout();
    assertSame(analyzer.toolBar, layout.getLayoutComponent(BorderLayout.NORTH));
    assertSame(analyzer.statusBar, layout.getLayoutComponent(BorderLayout.SOUTH));
    JScrollPane scrollPane = (JScrollPane) layout.getLayoutComponent(BorderLayout.CENTER);
    assertSame(analyzer.directoryTable, scrollPane.getViewport().getView());
    // The parent row ".." comes first, with its load state; the other rows follow, largest first:
    // sub at 2200 bytes before file.bin at 100.
    assertEquals(List.of(".. - Unloaded", "sub", "file.bin"), names(analyzer.directoryTable));
    assertEquals(new Dimension(480, 640), analyzer.directoryAnalyzerFrame.getSize());
    assertEquals(new Point(10, 10), analyzer.directoryAnalyzerFrame.getLocation());

    SwingUtilities.invokeAndWait(() -> analyzer.directoryAnalyzerFrame.setBounds(30, 40, 300, 200));
    analyzer.saveWindowPosition();
    // The saved bounds are read back through getStartSize and getStartLocation.
    assertEquals(new Dimension(300, 200), analyzer.getStartSize());
    assertEquals(new Point(30, 40), analyzer.getStartLocation());
  }

  @Test
  void selectingFolderRowEntersItAndFileRowDoesNothing() throws Exception {
    DirectoryAnalyzer analyzer = start(folder);
    JTable table = analyzer.directoryTable;
    // The size is formatted with a default DecimalFormat, so the grouping separator follows the
    // locale; 2200 = 1500 + 700.
    assertEquals(List.of("sub", new DecimalFormat().format(2200), "File Folder"),
        List.of(table.getValueAt(1, 0), table.getValueAt(1, 1), table.getValueAt(1, 2)));
    assertEquals(List.of("file.bin", "100", "File"),
        List.of(table.getValueAt(2, 0), table.getValueAt(2, 1), table.getValueAt(2, 2)));

    // Selecting a file row leaves both the rows and the title unchanged.
    select(table, 2);
    assertEquals(List.of(".. - Unloaded", "sub", "file.bin"), names(table));
    assertTrue(titled(analyzer, folder));

    select(table, 1);
    // Inside sub the ".." row is already Loaded, because the folder just left is its parent; a.bin
    // at 1500 bytes precedes deeper at 700.
    assertEquals(List.of(".. - Loaded", "a.bin", "deeper"), names(table));
    assertTrue(titled(analyzer, sub));
  }

  @Test
  void parentRowLoadsParentInBackgroundThenMovesUp() throws Exception {
    // Starting two levels down leaves the parent row unloaded, so selecting it must load sub.
    DirectoryAnalyzer analyzer = start(new File(sub, "deeper"));
    JTable table = analyzer.directoryTable;
    // Holds the loader while it reads the parent, so that the loading state can be seen.
    CountDownLatch release = new CountDownLatch(1);
    // Only the release latch matters here; the held read is that of sub.
    PropertyChangeListener hold = holdReading(sub, new CountDownLatch(1), release);
    FileMetaDataProgress.getInstance().addPropertyChangeListener(hold);
    try {
      select(table, 0);
      // Read while the loader is held, the parent row shows Loading.
      assertEquals(".. - Loading", table.getValueAt(0, 0));
      // While sub is being read, the progress bar is indeterminate and its text shows the path of
      // sub.
      waitUntil(() -> analyzer.statusBar.progressBar.isIndeterminate());
      waitUntil(() -> sub.getPath().equals(analyzer.statusBar.textProgressBar.getText()));
    } finally {
      release.countDown();
      FileMetaDataProgress.getInstance().removePropertyChangeListener(hold);
    }
    // After the release, the table switches to the contents of sub.
    waitUntil(() -> names(table).contains("deeper"));
    waitUntil(() -> titled(analyzer, sub));
    waitUntil(() -> !analyzer.statusBar.progressBar.isIndeterminate());

    // deeper was entered from its loaded parent, so ".." moves up at once.
    select(table, names(table).indexOf("deeper"));
    // deeper was entered from a loaded parent, so its own ".." is Loaded and holds the single file
    // b.bin.
    assertEquals(List.of(".. - Loaded", "b.bin"), names(table));
    select(table, 0);
    // Back in sub, the ".." row of sub is Unloaded, since the parent of sub was never loaded.
    assertEquals(List.of(".. - Unloaded", "a.bin", "deeper"), names(table));
    assertTrue(titled(analyzer, sub));
  }

  @Test
  void gplButtonShowsLicenceDialog() throws Exception {
    DirectoryAnalyzer analyzer = start(folder);
    // The expected text is the LICENSE resource on the test classpath.
    String licence = new String(getClass().getResourceAsStream("/LICENSE").readAllBytes());
    List shown = new ArrayList();
    SwingUtilities.invokeAndWait(() -> {
      // doClick runs on the dispatch thread and the timer is stopped right after it, so the timer
      // can fill shown only while the dialog keeps doClick from returning; the timer reads the
      // dialog and then disposes it, which lets doClick return.
      Timer timer = new Timer(100, pEvent -> {
        for (Window window : Window.getWindows()) {
          if ((window instanceof JDialog) && window.isShowing()) {
            JDialog dialog = (JDialog) window;
            LicensePanel panel = (LicensePanel) dialog.getContentPane().getComponent(0);
            JScrollPane scrollPane = (JScrollPane) panel.getComponent(0);
            shown.add(dialog.getTitle());
            shown.add(((JTextArea) scrollPane.getViewport().getView()).getText());
            dialog.dispose();
          }
        }
      });
      timer.start();
      ((JButton) analyzer.toolBar.getComponent(0)).doClick();
      timer.stop();
    });
    // The dialog must show both the licence title and the full licence text.
    assertEquals(List.of("GNU General Public License, version 2", licence), shown);
  }

  @Test
  void directoryPanelHoldsScrollableTableOfFolder() {
    // Built on its own, without a frame.
    DirectoryPanel panel = new DirectoryPanel(folder);
    JScrollPane scrollPane = (JScrollPane) panel.getComponent(0);
    assertEquals(List.of(".. - Unloaded", "sub", "file.bin"), names((JTable) scrollPane.getViewport().getView()));
  }
}
