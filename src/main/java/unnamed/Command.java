package unnamed;

/**
 * A MovieEdit that can absorb another Command, which canMerge must accept first.
 */
public abstract class Command extends MovieEdit
{
    /**
    *   Returns true if the given command can be merged
    *   into this one.
    */
    public abstract boolean canMerge( Command command ) ;
    
    /**
    *   Merges the contents of another command into
    *   this one.
    */
    public abstract void merge( Command command ) ;

}
