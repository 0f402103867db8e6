package GalnoVex;

/**
 * Entity type of the work item relation types; work item readers register it for reading.
 */
public class WorkItemRelationType {
}
