package GalnoVex;

/**
 * A part a ComponentWrapper can wrap; what it offers besides is told by the other interfaces it
 * implements, such as FlagSource.
 */
interface Component
{
}
