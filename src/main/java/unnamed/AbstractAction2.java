package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
*   Generic implementation of javax.swing.Action.
*/

public abstract class AbstractAction2 implements Action  {

    /**
     * Properties is a Hashtable, so a null key or value passed to putValue throws
     * NullPointerException.
     */
    public Properties properties;
    public boolean enabled;
    public ListenerList listeners;

    /**
    *   Sets accelerator in properties map.
    */
    public final void setAccelerator( String accelerator ) {
        // Prefixes the platform shortcut modifier, so "S" becomes the modifier, a space, then "S".
        // If getKeyStroke cannot parse the string, it returns null and that null is stored.
        putValue( "AcceleratorKey", 
            KeyStroke.getKeyStroke( 
                ( Platform.getShortcutModifier() + " " + accelerator ) 
            )
        );
    }

    /**
    *   Constructs the action without a name.
    */
    public AbstractAction2()  {
        properties = new Properties();
        enabled = true;
        listeners = new ListenerList();
    }
    
    /**
    *   Constructs the action by setting its name.
    *<p>
    *   See Action.
    */
    public AbstractAction2( String name )  {
        properties = new Properties();
        enabled = true;
        listeners = new ListenerList();
        putValue( Action.NAME, name );
    }

    /**
    *	Adds a property change listener
    */ 
    public void addPropertyChangeListener( PropertyChangeListener listener )  {
        listeners.add( listener );
    }

    /**
    *	Returns value at the given key.
    */ 
    public Object getValue( String key )  {
        return properties.get( key );
    }

    /**
    *	Returns true if enabled.
    */
    public boolean isEnabled()  {
        return enabled;
    }

    /**
    *	Puts name/value pair into member map.
    */  
    public void putValue( String key, Object value )  {   
        Object p = properties.put( key, value );
        // Compares by reference. An equal but distinct object still fires an event, and re-putting
        // the same instance does not. The old value is null on the first put of a key.
        if ( value != p )  firePropertyChange( new PropertyChangeEvent( this, key, p, value ) );
    }

    /**
    *	Removes a property change listener
    */ 
    public void removePropertyChangeListener( PropertyChangeListener listener )  {
        listeners.remove( listener );
    }
    
    /**
    *	Sets enabled state.
    */ 
    public void setEnabled( boolean e )  {     
        // No event fires when the state does not change.
        if ( e == enabled ) return;
        enabled = e;
        firePropertyChange( new PropertyChangeEvent( this, "enabled", new Boolean( !e ), new Boolean( e ) ) );
    }
    
    /**
    *	Fires property changes to listeners.
    */ 
    private void firePropertyChange( PropertyChangeEvent p ) {
        // Listeners are called synchronously on the caller's thread.
        Iterator i = listeners.iterator();
        while ( i.hasNext() )  {
            ((PropertyChangeListener) i.next() ).propertyChange( p );
        }
    }
}
