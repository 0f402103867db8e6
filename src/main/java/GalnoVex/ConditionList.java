package GalnoVex;

import java.util.ArrayList;

/**
 * Conditions that all must hold.
 */
public class ConditionList<T extends Condition> extends ArrayList<T> {
}
