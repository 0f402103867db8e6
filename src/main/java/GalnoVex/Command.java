package GalnoVex;

/**
 * A command whose result is wrapped; the monitor receives it as the target of each progress report.
 */
class Command
{
}
