package GalnoVex;

import java.util.ArrayList;

/**
 * The parameters given to a statement.
 */
class ParameterCollection extends ArrayList<Parameter> {
}
