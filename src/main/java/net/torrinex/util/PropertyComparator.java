package net.torrinex.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Compare to JavaBeans objects by a property.
 */
public class PropertyComparator implements Comparator {
   // ~ Instance Data ///////////////////////////////////////////////////////////

   protected boolean ascending;
   protected String propertyName;

   // ~ Constructors ////////////////////////////////////////////////////////////

   /**
    * Compare two objects by a property.
    *
    * @param p_propertyName The property name to compare by.  You should use the bean
    *        name, not the actually instance property.
    */
   public PropertyComparator(String p_propertyName) {
      this(p_propertyName, true); // Default to asc
   }

   /**
    * Compare two objects by a property.
    *
    * @param p_propertyName The property name to compare by.  You should use the bean
    *        name, not the actually instance property.
    * @param p_ascending Sort lowest to highest.
    */
   public PropertyComparator(String p_propertyName, boolean p_ascending) {
      setPropertyName(p_propertyName);
      setAscending(p_ascending);
   }

   // ~ Methods /////////////////////////////////////////////////////////////////

   protected void setAscending(boolean p_ascending) {
      ascending = p_ascending;
   }

   /**
    * Should the sort be ascending?
    */
   protected boolean isAscending() {
      return ascending;
   }

   /**
    * @param p_propertyName Set the propertyName.
    */
   protected void setPropertyName(String p_propertyName) {
      this.propertyName = p_propertyName;
   }

   /**
    * @return Returns the propertyName.
    */
   protected String getPropertyName() {
      return propertyName;
   }

   public int compare(Object pBeanA, Object pBeanB) {
      try {
         // Get the property descriptors for the classes
         PropertyDescriptor propertyA = new PropertyDescriptor(getPropertyName(), pBeanA.getClass());
         PropertyDescriptor propertyB = new PropertyDescriptor(getPropertyName(), pBeanB.getClass());

         // Get the read methods for the properties
         Method readA = propertyA.getReadMethod();
         Method readB = propertyB.getReadMethod();

         // Get the values of the properties.
         Comparable valueA = (Comparable) readA.invoke(pBeanA);
         Comparable valueB = (Comparable) readB.invoke(pBeanB);

         // The comparison is delegated to the left value's compareTo, so its type decides how
         // mixed value types behave.  A null value sorts below any other.
         int value;
         if (valueA == null || valueB == null) {
            value = (valueA == null ? 0 : 1) - (valueB == null ? 0 : 1);
         } else {
            value = valueA.compareTo(valueB);
         }

         // Descending order is produced by negating the ascending result rather than swapping the
         // arguments.
         if (!isAscending()) {
            // If the sort isn't ascending, then reverse the value.
            value *= -1;
         }
         return value;
      } catch (IntrospectionException ie) {
         throw new RuntimeException(ie);
      } catch (IllegalAccessException iae) {
         throw new RuntimeException(iae);
      } catch (InvocationTargetException ite) {
         throw new RuntimeException(ite);
      }
   }

   /*
    * (non-Javadoc)
    * @see java.util.Comparator#equals(java.lang.Object)
    */
   public boolean equals(Object obj) {
      // Equality is by identity only, so two comparators on the same property and order are never
      // equal.
      return (obj == this); //We have to assume that this is not equal!
   }
}
