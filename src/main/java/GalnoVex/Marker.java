package GalnoVex;

/**
 * Marks a class as one of the driver's own kinds; it declares nothing.
 */
public interface Marker {
}
