package GalnoVex;

/**
 * How a registered entity type may be used.
 */
public class EntityAccess {
	public enum Mode {
		SELECT
	}
}
