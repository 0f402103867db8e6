package GalnoVex;

/**
 * A running task: the monitor its progress goes to (null for none), and whether it runs silent.
 */
class Task
{
  private final ProgressMonitor monitor;
  private final boolean silent;

  Task(ProgressMonitor monitor, boolean silent)
  {
    this.monitor = monitor;
    this.silent = silent;
  }

  ProgressMonitor getMonitor()
  {
    return monitor;
  }

  boolean isSilent()
  {
    return silent;
  }
}
