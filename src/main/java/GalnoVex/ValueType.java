package GalnoVex;

public enum ValueType {
	NULL, DATETIME
}
