package GalnoVex;

/**
 * The schema of the destination database that a status table belongs to.
 */
class SchemaInfo {
}
