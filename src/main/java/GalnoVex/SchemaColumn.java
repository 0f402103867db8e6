/*
 * Describes one column by source and display name and builds a VARCHAR ColumnDefinition of length
 * 255 from it.
 */
package GalnoVex;

import java.sql.Types;

class SchemaColumn
{
  public final String sourceName;
  public final String displayName;
  private ProviderSettings settings;

  public SchemaColumn(String sourceName, String displayName)
  {
    this.sourceName = sourceName;
    this.displayName = displayName;
  }

  /**
   * Must be called before createColumn, which reads settings.normalizeNames without a null check.
   */
  public void setSettings(ProviderSettings value)
  {
    this.settings = value;
  }

  public Column createColumn(int commandId, String name)
  {
    // Either every name argument goes through Util.normalizeName or none does; the two fixed
    // literals, the given name (passed twice) and sourceName (passed twice) all follow
    // settings.normalizeNames.
    return new ColumnDefinition(commandId,
                             settings.normalizeNames ? Util.normalizeName("CData") : "CData",
                             settings.normalizeNames ? Util.normalizeName("AzureDevOps") : "AzureDevOps",
                             settings.normalizeNames ? Util.normalizeName(name) : name,
                             settings.normalizeNames ? Util.normalizeName( name) : name,
                             settings.normalizeNames ? Util.normalizeName(this.sourceName) : this.sourceName, 
                             settings.normalizeNames ? Util.normalizeName(this.sourceName) : this.sourceName, 
                             Types.VARCHAR,
                             0,
                             255,
                             0,
                             0,
                             false, false, false, true, false, false, false, null, null, null);
  }
}
