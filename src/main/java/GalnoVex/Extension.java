package GalnoVex;

/**
 * Base of the driver's extensions; it declares nothing of its own.
 */
public class Extension {
}
