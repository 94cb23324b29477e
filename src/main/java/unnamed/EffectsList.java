/*
 * Holds the effects of one track, Track2, in list order and converts them to and from an
 * "EffectsList" XML element. toElement writes one child per effect in order, and loadFromElement
 * appends effects built from "Effect" children. The insert and add methods build an Effect bound
 * to this list, configure it, and then place it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

import org.jdom.Element;

import ralbedor.plugins.Effect;
import ralbedor.plugins.InitializationPanel;

/**
 * EffectsList is a list of write-sensitive effects objects. It has a
 * method which generates an Element object which represents the entire
 * list of effects objects.
 */
public final class EffectsList extends MonitoredList
{
    public Track2 owner;

    public EffectsList(Track2 ts) {
        owner = ts;
    }

    public final Element toElement() {
        Element listElement = new Element("EffectsList");
        Effect elem;
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            elem = (Effect) e.nextElement();
            listElement.addContent(elem.getXMLElement());
        }
        return listElement;
    }

    /**
     * A null element raises UserError 53. An element with any other name is treated as a
     * container: each direct "EffectsList" child is loaded in turn. Effects are appended to what
     * is already in the list, which is not cleared first.
     */
    public final void loadFromElement(Element el) throws UserError {
        if (el == null)
            throw new UserError(53,
                                "Missing or malformed EffectsList data.");
        if (!el.getName().equals("EffectsList")) {
            Iterator i;
            for (i = el.getChildren("EffectsList").iterator(); i.hasNext();) {
                loadFromElement((Element) i.next());
            }
        } else
            for (Iterator i = el.getChildren("Effect").iterator(); i.hasNext();) {
                add(new Effect(this, (Element) i.next()));
            }
    }

    /**
     * The effect is configured with setToDefault before it is placed at position. If configuration
     * throws, nothing is added.
     */
    public final Effect insertEffect(Class plugin, int position,
                                     InitializationPanel optionsPanel)
        throws UserError
    {
        Effect b = new Effect(this);
        b.setToDefault(plugin, optionsPanel);
        add(position, b);
        return b;
    }

    public final Effect addOutputEffect(int channelCount,
                                        Parameter[][] parameters)
        throws UserError
    {
        Effect b = new Effect(this);
        b.setupOutput(channelCount, parameters);
        add(b);
        return b;
    }

    public final Effect insertOutputEffect(int channelCount,
                                           Parameter[][] parameters)
        throws UserError
    {
        Effect b = new Effect(this);
        b.setupOutput(channelCount, parameters);
        // Unlike addOutputEffect, this replaces the current last entry in place instead of
        // appending, so the list length is unchanged.
        replaceAt(b, size() - 1);
        return b;
    }

    public final Effect getEffect(int id) {
        return ((Effect) get(id));
    }
}
