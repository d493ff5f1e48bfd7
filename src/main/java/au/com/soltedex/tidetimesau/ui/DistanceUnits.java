/*
 * Names the three distance units that onDistanceUnitsSelected can be given.
 */
package au.com.soltedex.tidetimesau.ui;

public enum DistanceUnits {
    Kilometres,
    Miles,
    NauticalMiles
}
