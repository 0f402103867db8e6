package GalnoVex;

/**
 * Gives a flag: evaluateFlag works it out, getFlag reads it.
 */
interface FlagSource
{
	boolean evaluateFlag() throws Exception;

	boolean getFlag();
}
