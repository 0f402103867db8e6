/*
 * Holds one shared static int counter, starting at zero, on a Marker type.
 */
package GalnoVex;

public class SequenceCounter implements Marker {
    static int counter = 0;
}
