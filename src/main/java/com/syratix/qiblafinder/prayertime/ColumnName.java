/*
 * Holds one shared, mutable array with a single "Location=" entry.
 */
package com.syratix.qiblafinder.prayertime;

public class ColumnName {
   public static String Location [] = {"Location="};
}
