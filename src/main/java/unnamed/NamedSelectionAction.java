/*
 * Action that holds a named selection and a key stroke. When triggered, it applies the selection
 * to an automation window, and it can write itself to XML. actionPerformed prefers the main
 * window, then the first open AutomationFrame, and otherwise opens a new one.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.KeyStroke;

import org.jdom.Element;

import ralbedor.Wavelette;

public final class NamedSelectionAction extends ShortcutAction
{
	private String name;
	public  Selection selection = new Selection();
	private KeyStroke keyStroke;

	public NamedSelectionAction(String name, Selection copy, KeyStroke keyStroke)
	{
		super(1);

		this.name = name;
		// The action keeps its own Selection instance, filled from the given one.
		selection.copyFrom(copy, true);
		this.keyStroke = keyStroke;
	}

	public final void actionPerformed(ActionEvent e)
	{
		Window mainWindow;

		if ((mainWindow = Wavelette.getMainWindow()) instanceof AutomationFrame)
			((AutomationFrame)mainWindow).applySelection(selection, true);
		else
		{
			Set /* <Window> */ ws;
			// An existing frame gets the selection and is raised. The return means only the first
			// match is used.
			for (Iterator wi = (ws = BaseWindow.getAllWindows()).iterator(); wi.hasNext(); )
			{
				Window w;
				if ((w = (Window) wi.next()) instanceof AutomationFrame)
				{
					((AutomationFrame)w).applySelection(selection, true);
					w.toFront();
					return;
				}
			}

			// else new
			AutomationFrame frame;

			(frame = new AutomationFrame(true, Wavelette.session)).show();
			frame.toFront();
			frame.applySelection(selection, true);
		}
	}

	public final String getLabel() { return name; }

	public final void setLabel(String label)
	{
		this.name = label;
	}

	public final KeyStroke getKeyStroke() { return keyStroke; }

	public final void setKeyStroke(KeyStroke keyStroke)
	{
		this.keyStroke = keyStroke;
	}

	public final org.jdom.Element toXml()
	{
	    // The selection is validated before it is written. The result is a Selection element
	    // holding Name, an optional key stroke element, and SelectionData.
	    selection.validate(true);

            org.jdom.Element xml;

            (xml = new org.jdom.Element("Selection")).addContent(

                             new org.jdom.Element("Name").addContent(name)
					   );

	     org.jdom.Element keyStrokeElement;
	     if ((keyStrokeElement = keyStrokeToElement(keyStroke)) != null)
	      xml.addContent(keyStrokeElement);

	    xml.addContent( new org.jdom.Element("SelectionData")
			.addContent( selection.toElement() ) );

	    return xml;
	}

	public final long getPosition() { return selection.start; }

	public final long getDuration() { return selection.getLength(); }

}
