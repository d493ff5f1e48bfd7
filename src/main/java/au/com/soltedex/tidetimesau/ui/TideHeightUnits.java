/*
 * The units a tide height can be shown in; Utils stores the chosen unit by its name.
 */
package au.com.soltedex.tidetimesau.ui;

public enum TideHeightUnits {
    Metres,
    Feet
}
