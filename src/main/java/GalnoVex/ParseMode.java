package GalnoVex;

/**
 * JSON_STREAM_FLATTEN gives rows only the leaf values of a response; otherwise every JSON object
 * and array is a value too, its JSON text.
 */
public enum ParseMode {
	JSON_STREAM_FLATTEN
}
