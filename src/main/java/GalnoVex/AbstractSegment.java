package GalnoVex;

/**
 * Abstract parse tree segment, bounded by a left and a right node and
 * identified by an index.
 */
abstract class AbstractSegment
{

    /**
     * Reference to the parse tree builder this segment belongs to.
     */
    protected ParseTreeBuilder owner;

    /**
     * Instance of AbstractSegment class is constructed based on specified
     * parse tree builder instance.
     *
     * @param owner The parse tree builder this segment belongs to.
     */
    protected AbstractSegment(ParseTreeBuilder owner)
    {
        super();
        // Keeps the owning builder; the index stays 0 until setIndex is called.
        this.owner = owner;
    }

    /**
     * Sets the position index for this parse tree segment.
     * @param index A new index for this segment.
     */
    protected void setIndex(int index)
    {
        // The owner or a subclass assigns this; the segment never changes it itself.
        this.index = index;
    }

    /**
     * Retrieves a name of the element this segment represents.
     * @return A name of the element this segment represents.
     */
    public abstract String getName();

    /**
     * Obtains a node that is used as the left border of this parse tree
     * segment.
     * @return A left segment border node.
     */
    public abstract ParseNode getLeft();

    /**
     * Obtains a node that is used as the right border of this parse tree
     * segment.
     * @return A right segment border node.
     */
    public abstract ParseNode getRight();

    /**
     * A numeric index of this segment.
     */
    protected int index;

}
