package GalnoVex;

/**
 * Marks a class that is offered as a formatter function.
 */
public interface FunctionProvider {
}
