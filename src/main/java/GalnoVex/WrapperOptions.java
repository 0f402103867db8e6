package GalnoVex;

/**
 * The options a component wrapper is made with.
 */
class WrapperOptions
{
}
