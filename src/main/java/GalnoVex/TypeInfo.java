package GalnoVex;

/**
 * A SQL type (java.sql.Types) with its scale.
 */
public class TypeInfo {
	public final int dataType;
	public final int scale;

	public TypeInfo(int dataType, int scale) {
		this.dataType = dataType;
		this.scale = scale;
	}
}
