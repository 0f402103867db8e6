package GalnoVex;

/**
 * Receives records; the writers that extend it declare how fields are put.
 */
public interface RecordSink {
}
