/*
 * Prints the name and length that FileMetaData reports for the current directory, joined by a
 * dash.
 */
package net.torrinex.jagg.textui;

import net.torrinex.io.FileMetaData;

public class DirSize {
   // ~ Methods /////////////////////////////////////////////////////////////////

   public static void main(String[] args) throws Exception {
      // "." resolves against the JVM's working directory, so the output depends on where the
      // program is launched.
      FileMetaData md = new FileMetaData(".");

      System.out.print(md.getName());
      System.out.print(" - ");
      System.out.print(md.length());
   }
}
