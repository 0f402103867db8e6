package GalnoVex;

/**
 * A replication from a source to a destination, each known by name.
 */
class Replication {
   private final String sourceName;
   private final String destinationName;

   Replication(String sourceName, String destinationName) {
      this.sourceName = sourceName;
      this.destinationName = destinationName;
   }

   String getSourceName() {
      return sourceName;
   }

   String getDestinationName() {
      return destinationName;
   }
}
