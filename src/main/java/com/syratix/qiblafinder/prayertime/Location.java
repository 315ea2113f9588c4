package com.syratix.qiblafinder.prayertime;

/**
 * Declares an empty class with no members.
 */
public class Location {

}
