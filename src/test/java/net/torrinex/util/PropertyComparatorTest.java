/*
 * PropertyComparator orders objects by a named bean property: ascending by default and descending
 * when given false. An unknown property makes compare throw a RuntimeException, and null property
 * values sort before non-null ones.
 */
package net.torrinex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class PropertyComparatorTest {

   @Test
   void ordersByPropertyBothWaysAndRejectsMissingProperty() {
      // Date exposes getTime as the "time" property, and the list is a mutable copy so that sort
      // can reorder it in place.
      List dates = new ArrayList(List.of(new Date(2), new Date(3), new Date(1)));
      dates.sort(new PropertyComparator("time"));
      assertEquals(List.of(new Date(1), new Date(2), new Date(3)), dates);
      dates.sort(new PropertyComparator("time", false));
      assertEquals(List.of(new Date(3), new Date(2), new Date(1)), dates);
      // The missing property is reported when compare runs, not when the comparator is built.
      assertThrows(RuntimeException.class,
         () -> new PropertyComparator("noSuchProperty").compare(new Date(1), new Date(2)));
   }

   @Test
   void nullValuesSortFirst() {
      PropertyComparator comparator = new PropertyComparator("message");
      // A null message makes the "message" property null.
      LogRecord none = new LogRecord(Level.INFO, null);
      LogRecord some = new LogRecord(Level.INFO, "a");
      assertTrue(comparator.compare(none, some) < 0);
      assertTrue(comparator.compare(some, none) > 0);
      // Two null values compare as equal.
      assertEquals(0, comparator.compare(none, new LogRecord(Level.INFO, null)));
   }
}
