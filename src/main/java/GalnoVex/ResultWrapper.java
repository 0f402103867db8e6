package GalnoVex;

/**
 * Base of the wrappers around a command's result: inner is the wrapped result, progress goes to the
 * task's monitor with the command as target, unless the task is silent.
 */
abstract class ResultWrapper
{
  protected Object inner;
  protected ProgressMonitor monitor;
  protected Command target;
  protected boolean silent;

  protected ResultWrapper(Task task, AdapterSet adapterSet, Command command)
  {
    this.inner = adapterSet.getResult();
    this.monitor = task.getMonitor();
    this.target = command;
    this.silent = task.isSilent();
  }
}
