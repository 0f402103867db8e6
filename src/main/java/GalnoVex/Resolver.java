/*
 * Turns a QueryRequest into RowSetData; implementations may throw any Exception.
 */
package GalnoVex;

interface Resolver
{
  public RowSetData resolve(QueryRequest req) throws Exception;
}
