package GalnoVex;

/**
 * Receives progress of a command: a kind code and the amount done since the last report.
 */
interface ProgressMonitor
{
  void report(Command target, int kind, int amount);
}
