/*
 * Holds two mutable static strings: name starts null and label starts as "mw".
 */
package app.config;

public class AppConstants {

    public static String name;
    public static String label = "mw";

}
