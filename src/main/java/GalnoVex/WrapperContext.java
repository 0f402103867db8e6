package GalnoVex;

/**
 * The context a component wrapper is made in.
 */
class WrapperContext
{
}
