/*
 * Declares an empty class with no fields or methods.
 */
package com.syratix.qiblafinder.prayertime;

public class Constant {

}
