package GalnoVex;

/**
 * Entity type of the work item link types; work item readers register it for reading.
 */
public class WorkItemLinkType {
}
