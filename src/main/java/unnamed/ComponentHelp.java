/*
 * Loads help entries from help/components.xml into a shared table once. Each instance then tracks
 * which registered component the mouse is over and which key or text belongs to it. Registering a
 * component with a key or a free text makes this object its mouse listener. mouseEntered and
 * mouseExited push the chosen description, or a refresh, to the weak set of HelpListeners.
 * Overrides take precedence over hover: setCurrent, showHelp through a per-instance timer, and
 * showStatusHelp through one static timer that refreshes every instance in helpManager.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.swing.Timer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Shows help descriptions for the component under the mouse and passes
 * them on to the registered HelpListeners.
 */
public final class ComponentHelp implements MouseListener
{
	/**
	 * Weak keys let components be collected without unregistering. helpKeys maps a component to a
	 * key in helpTable, while helpTexts maps it to a ready description.
	 */
	private WeakHashMap/*<Component, String>*/ helpKeys = new WeakHashMap();
    private final static Hashtable/*<String, KeyDescription>*/ helpTable = new Hashtable();
	private WeakHashMap/*<Component, KeyDescription>*/ helpTexts = new WeakHashMap();
	/**
	 * Used as a weak set of listeners; the values are always null.
	 */
	private WeakHashMap/*<HelpListener, null>*/	   listeners = new WeakHashMap();
	private String	    currentKey	      = null;
	private Component   currentComponent= null;
	private String	    lastKey	      = null;
	private Timer	    pendingTimer      = null;

	private static ListenerList	helpManager = new ListenerList();
	private static String	    statusKey	      = null;
	/**
	 * Ticks at once on start, shows statusKey in all instances and clears it. On the next tick,
	 * 1.5 s later, it refreshes without the key and stops, so a status text lasts about one
	 * period.
	 */
	private static Timer	    statusTimer = new Timer(1500, new ActionListener() {
										public final void actionPerformed(ActionEvent e)
										{
											Iterator i;
											for (i = getHelpManager().iterator(); i.hasNext();)
												refreshHelp((ComponentHelp)i.next());

											if (getStatusKey() == null)
												getStatusTimer().stop();
											else
												setStatusKey(null);
										}
										});
	static
	{
	    statusTimer.setInitialDelay(0);

		System.out.println("<------------------ Reading/parsing components.xml...");

	    URL xmlUrl = ClassLoader.getSystemResource("help/components.xml");

		try
		{
			SAXBuilder saxb = new SAXBuilder(false);
			Document   doc;

			Element    root;

			// The root element must be named ComponentHelp. Otherwise the thrown exception is
			// logged below and the table stays empty.
			if (!"ComponentHelp".equals(( root = (doc = saxb.build(xmlUrl)).getRootElement()).getName()))
				throw new RuntimeException("Invalid root component in components.xml");

			Iterator   iter;

			for (iter = root.getChildren().iterator(); iter.hasNext();)
			{
				// Each child element becomes one KeyDescription. A later child with the same key
				// replaces the earlier one.
				KeyDescription kd = new KeyDescription( (Element) iter.next());

				helpTable.put(kd.key, kd);
			}

		}
		catch (Exception e)
		{
			// Failures are logged, not rethrown, so the class still loads, and addHelpKey then
			// rejects the unknown keys.
			if (System.out instanceof ExceptionPrintStream)
				((ExceptionPrintStream)System.out).logThrowable(e);
			else
				System.out.println(e);
		}

		System.out.println("<------------------ Done Reading/parsing components.xml.");
	}

	private HelpListener[] listenerArray = new HelpListener[0];
	private Component      hoveredComponent = null;

    /**
     * Constructs a newly allocated ComponentHelp object.
     */
	public ComponentHelp()
	{
		// Works like statusTimer but per instance and with 1 s: it shows lastKey at once, clears
		// it, and stops on the following tick.
		pendingTimer= new Timer(1000, new ActionListener() {
								public final void actionPerformed(ActionEvent e)
								{
										refreshHelp(ComponentHelp.this);

										if (getLastKey(ComponentHelp.this) == null)
											getPendingTimer(ComponentHelp.this).stop();
										else
											setLastKey(ComponentHelp.this, null);
								}
								});

		pendingTimer.setInitialDelay(0);

		helpManager.add(this);
	}

    /**
     * Associate a mouse-over show keyword with a Component. Immediate effect.
     * Keys missing from components.xml are ignored.
     */
	public final void addHelpKey(Component c, String kw)
	{
		if (helpTable.get(kw) == null)
		{
			System.out.println("WARNING: attempt to register component with missing helpKey: "+kw+". Ignoring.");
			return;
		}

		// put returns the previous key, so the mouse listener is added only on the first
		// registration, not again when the key is replaced.
		if (helpKeys.put(c, kw) == null)
			c.addMouseListener(this);

		if (c == hoveredComponent)
			updateHelp();
	}

    /**
     * Associate a mouse-over show text with a Component. Immediate effect.
     */
	public final void addHelpText(Component c, String title, String descr, String logoKey)
	{
		if (helpTexts.put(c, new KeyDescription(null, title, descr, logoKey)) == null)
			c.addMouseListener(this);

		if (c == hoveredComponent)
			updateHelp();
	}

	/**
	 * Registers the same key on the component and, depth first, on every child present at call
	 * time. Children added later are not covered.
	 */
	public final void addHelpKeyRecursive(Component p, String kw)
	{
		addHelpKey(p, kw);

		if (p instanceof Container)
		{
			Container ct = (Container) p;
			Component[] c = ct.getComponents();

			for (int i = 0; i < c.length; ++i)
			{
			    addHelpKeyRecursive(c[i], kw);
			}
		}
	}

    /**
     * Set the Component's help to a given key.
     */
	public final void setCurrent(Component c, String kw)
	{
		// Only one component owns the current key. Calls from a different component are ignored
		// until the owner passes a null key, which releases it.
		if (currentComponent == null || currentComponent.equals(c))
		{
			currentComponent = c;
			currentKey = kw;
			if (kw == null) currentComponent = null;

			updateHelp();
		}
	}

    /**
     * Override the Component and its help to a given key. Shows up delayed.
     */
	public final void showHelp(String kw)
	{
		pendingTimer.stop();

		lastKey = kw;

		pendingTimer.start();
	}

    /**
     * Override the Component and its help to a given key. Shows up delayed.
     */
	public static void showStatusHelp(String kw)
	{
		statusTimer.stop();

		statusKey = kw;

		statusTimer.start();
	}

	public final void addListener(HelpListener l)
	{
		listeners.put(l, null);
	}

	// MouseListener

	public final void mouseClicked (MouseEvent e) { }
	public final void mousePressed (MouseEvent e) { }
	public final void mouseReleased(MouseEvent e) { }
	public final void mouseEntered (MouseEvent e)
	{
		hoveredComponent = (Component) e.getSource();
		updateHelp();
	}

	private void updateHelp()
	{
		if (hoveredComponent == null && currentKey == null && lastKey == null && statusKey == null) return;

		// Precedence, lowest first: the hovered component's table entry or its own text, then
		// currentKey, then lastKey, then statusKey. Each later one overwrites kd.
		KeyDescription kd = null;

		String hk = null;

		if (hoveredComponent != null)
			hk = (String) helpKeys.get(hoveredComponent);

		if (hk != null)
			kd = (KeyDescription) helpTable.get(hk);
		else
		if (hoveredComponent != null)
			kd = (KeyDescription) helpTexts.get(hoveredComponent);

		if (currentKey != null)
		    kd = new KeyDescription(null, currentKey, "", "");

    //Extra check for the pending help key
		if (lastKey	 != null)
		    kd = new KeyDescription(null, lastKey,   "", "");

    //Extra check for the status help key
		if (statusKey != null)
		    kd = new KeyDescription(null, statusKey, "", "");

		// toArray reuses the cached array when it is large enough and writes null right after the
		// last listener, so the loop stops at the first null. A larger set gets a new array.
		listenerArray = (HelpListener[]) listeners.keySet().toArray(listenerArray);

		for (int i = 0; i < listenerArray.length; ++i)
		{
			if (listenerArray[i] == null) break;

			listenerArray[i].onHelpChanged(kd);
		}
	}

	public final void mouseExited  (MouseEvent e)
	{
	    // Ignores exits from components other than the one last entered. The refresh goes to the
	    // listener snapshot taken by the last updateHelp.
	    if (e.getSource() != hoveredComponent)
		return;

		hoveredComponent = null;

		  for (int i = 0; i < listenerArray.length; ++i)
		  {
		    if (listenerArray[i] == null) break;

		    listenerArray[i].onHelpRefresh();
		  }
	}

  /**
   * @return The list of all ComponentHelp instances.
   */

  public static ListenerList getHelpManager() { return helpManager; }

    /**
     * Force immediate refresh. Called by the timers.
     */
  public static void refreshHelp(ComponentHelp ch) { ch.updateHelp(); }

  public static String getStatusKey() { return statusKey; }

  public static Timer getStatusTimer() { return statusTimer; }

  public static String setStatusKey(java.lang.String param) { return statusKey = param; }

  public static String getLastKey(ComponentHelp ch) { return ch.lastKey; }

  public static Timer getPendingTimer(ComponentHelp ch) { return ch.pendingTimer; }

  public static java.lang.String setLastKey(ComponentHelp ch, java.lang.String param) { return ch.lastKey = param; }
}
