package net.torrinex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertyComparatorTest {

   @Test
   void ordersByPropertyBothWaysAndRejectsMissingProperty() {
      List dates = new ArrayList(List.of(new Date(2), new Date(3), new Date(1)));
      dates.sort(new PropertyComparator("time"));
      assertEquals(List.of(new Date(1), new Date(2), new Date(3)), dates);
      dates.sort(new PropertyComparator("time", false));
      assertEquals(List.of(new Date(3), new Date(2), new Date(1)), dates);
      assertThrows(RuntimeException.class,
         () -> new PropertyComparator("noSuchProperty").compare(new Date(1), new Date(2)));
   }
}
