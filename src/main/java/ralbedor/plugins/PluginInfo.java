/*
 * Holds one Audio Unit plug-in's description and converts it to and from a JDOM AudioUnit element.
 * The reading constructor parses attributes and Parameter, Meter and Preset children, and
 * getXMLElement writes the same names back, with byte arrays as lowercase hex through toHex and
 * fromHex. Parameters and meters share the nested ParameterInfo, whose reading constructor and
 * toElement form a matching pair. Panels register through addListener and apply refreshes them.
 * saveAsDefault copies display settings into the description registered under the same key, and
 * applyState pushes saved values into an effect before refreshing panels.
 */
package ralbedor.plugins;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.WeakHashMap;

import org.jdom.Element;

import unnamed.ByteArrayKey;
import unnamed.DoubleParameter;
import unnamed.EffectsList;
import unnamed.TransportSession;
import unnamed.UserError;

/**
 * Description of one Audio Unit plug-in as the engine reports it and as a session stores it in an
 * effect's EffectSpecificInfo: identity bytes, parameters, meters, presets and the display
 * settings chosen in the settings panel.
 */
public final class PluginInfo {
    /**
     * Indexed by preset type, in the same order as presetLists, so a PluginPreset's presetType
     * picks its menu heading here.
     */
    public static final String[] PRESET_TYPE_DISPLAY_NAMES = {"Factory Presets", "User Presets", "Local Presets"};
    public static final String[] QUALITY_STRINGS = {"Minimum", "Low", "Medium", "High", "Maximum"};

    public byte[] key;
    public byte[] identifier;
    public byte[] classInfoData;
    public String name;
    public Effect effect;
    /**
     * Starts at 300 and the reading constructor lowers it to heightLimit when that is smaller.
     */
    public int maxHeight = 300;
    /**
     * The largest int when no HeightLimit attribute is given; getXMLElement writes whatever value
     * is held, so this default round-trips as a number.
     */
    public int heightLimit = Integer.MAX_VALUE;
    /**
     * One list per preset type, indexed 0 to 2 like PRESET_TYPE_DISPLAY_NAMES.
     */
    public final Vector[] presetLists = {new Vector(), new Vector(), new Vector()};
    public String defaultPresetName = "Untitled";
    public String presetName = "Untitled";
    /**
     * Index 1 of PRESET_TYPE_DISPLAY_NAMES, the same fallback the reading constructor uses for a
     * missing PresetType.
     */
    public int presetType = 1;
    public boolean isRenderQualityWritable = false;
    public final DoubleParameter playbackQuality = new DoubleParameter(2.0);
    public final DoubleParameter offlineQuality = new DoubleParameter(4.0);

    /**
     * Nested ParameterInfo objects in the order of the element's Parameter children; meters below
     * follow the Meter children the same way.
     */
    private final Vector parameters = new Vector();
    private final Vector meters = new Vector();
    /**
     * Used as a weak set: panels are keys with null values, so a panel nothing else references
     * drops out without being removed.
     */
    private final WeakHashMap listeners = new WeakHashMap();

    /**
     * Reads the element written by getXMLElement. A missing Name or Key is a UserError.
     */
    public PluginInfo(Element e) throws UserError {
        if (e == null || e.getAttributeValue("Name") == null || e.getAttributeValue("Key") == null)
            throw new UserError(53, "Missing Audio Unit description.");
        name = e.getAttributeValue("Name");
        key = fromHex(e.getAttributeValue("Key"));
        identifier = fromHex(e.getAttributeValue("Identifier"));
        classInfoData = fromHex(e.getAttributeValue("ClassInfo"));
        // The saved preset becomes both the default and the current name; without a Preset
        // attribute both stay "Untitled".
        defaultPresetName = presetName = attribute(e, "Preset", presetName);
        presetType = Integer.parseInt(attribute(e, "PresetType", "1"));
        heightLimit = Integer.parseInt(attribute(e, "HeightLimit", String.valueOf(Integer.MAX_VALUE)));
        // For example HeightLimit 200 gives maxHeight 200, while no HeightLimit leaves 300.
        maxHeight = Math.min(heightLimit, maxHeight);
        // Only the attribute's presence is tested here; its value is parsed on the next lines.
        isRenderQualityWritable = e.getAttribute("RenderQuality") != null;
        if (isRenderQualityWritable) {
            playbackQuality.setIndex(Integer.parseInt(e.getAttributeValue("RenderQuality")));
            // The "4" fallback equals offlineQuality's initial value.
            offlineQuality.setIndex(Integer.parseInt(attribute(e, "OfflineQuality", "4")));
        }
        for (Iterator i = e.getChildren("Parameter").iterator(); i.hasNext();)
            parameters.add(new ParameterInfo((Element) i.next()));
        for (Iterator i = e.getChildren("Meter").iterator(); i.hasNext();)
            meters.add(new ParameterInfo((Element) i.next()));
        for (Iterator i = e.getChildren("Preset").iterator(); i.hasNext();) {
            Element p = (Element) i.next();
            // Type selects one of the three presetLists, so it must be 0, 1 or 2; Index is kept as
            // written.
            int type = Integer.parseInt(p.getAttributeValue("Type"));
            presetLists[type].add(new PluginPreset(type, Integer.parseInt(p.getAttributeValue("Index")),
                                                   p.getAttributeValue("Name")));
        }
    }

    private static String attribute(Element e, String name, String otherwise) {
        String v = e.getAttributeValue(name);
        return v == null ? otherwise : v;
    }

    /**
     * Writes the attributes and children that the reading constructor reads back; Identifier and
     * ClassInfo are left out when null, so they read back as null.
     */
    public final Element getXMLElement() {
        Element e = new Element("AudioUnit");
        e.setAttribute("Name", name);
        e.setAttribute("Key", toHex(key));
        if (identifier != null) e.setAttribute("Identifier", toHex(identifier));
        if (classInfoData != null) e.setAttribute("ClassInfo", toHex(classInfoData));
        e.setAttribute("Preset", presetName);
        e.setAttribute("PresetType", String.valueOf(presetType));
        e.setAttribute("HeightLimit", String.valueOf(heightLimit));
        // The two quality attributes are written only together, and RenderQuality's presence is
        // what makes a later read set isRenderQualityWritable.
        if (isRenderQualityWritable) {
            e.setAttribute("RenderQuality", String.valueOf(playbackQuality.asInt(0)));
            e.setAttribute("OfflineQuality", String.valueOf(offlineQuality.asInt(0)));
        }
        for (int i = 0; i < parameters.size(); i++)
            e.addContent(getParameterInfo(i).toElement("Parameter"));
        for (int i = 0; i < meters.size(); i++)
            e.addContent(getMeterInfo(i).toElement("Meter"));
        // Presets go out type by type, so reading them back refills each list in the same order.
        for (int type = 0; type < presetLists.length; type++)
            for (int i = 0; i < presetLists[type].size(); i++) {
                PluginPreset p = (PluginPreset) presetLists[type].get(i);
                Element pe = new Element("Preset");
                pe.setAttribute("Type", String.valueOf(p.presetType));
                pe.setAttribute("Index", String.valueOf(p.presetIndex));
                pe.setAttribute("Name", p.displayName);
                e.addContent(pe);
            }
        return e;
    }

    public final int getParameterCount() {
        return parameters.size();
    }

    public final ParameterInfo getParameterInfo(int i) {
        return (ParameterInfo) parameters.get(i);
    }

    public final int getMeterCount() {
        return meters.size();
    }

    public final ParameterInfo getMeterInfo(int i) {
        return (ParameterInfo) meters.get(i);
    }

    /**
     * The name before ": ", or "Unknown" when the name has no manufacturer prefix.
     */
    public final String getManufacturer() {
        int colon = name.indexOf(": ");
        return colon == -1 ? "Unknown" : name.substring(0, colon);
    }

    /**
     * The name without its manufacturer prefix: "Acme: Delay" gives "Delay".
     */
    public final String getBaseName() {
        int colon = name.indexOf(": ");
        return colon == -1 ? name : name.substring(colon + 2);
    }

    public final void addListener(PluginEffect.PluginTrackPanel panel) {
        listeners.put(panel, null);
    }

    /**
     * Rebuilds every panel showing this plug-in, after its display settings changed.
     */
    public final void apply() {
        // Copies the keys to an array first, so the loop does not walk the live key set of a weak
        // map while panels refresh.
        Object[] panels = listeners.keySet().toArray();
        for (int i = 0; i < panels.length; i++)
            ((PluginEffect.PluginTrackPanel) panels[i]).refresh();
    }

    /**
     * Copies the display settings into the registered description of the same plug-in, so that
     * effects inserted later start with them.
     */
    public final void saveAsDefault() throws UserError {
        // Looks up the registered description by the value of the key bytes, not by this array's
        // identity.
        PluginInfo registered = (PluginInfo) PluginEffect.plugins.get(new ByteArrayKey(key));
        if (registered == null)
            throw new UserError(28, "The plug-in " + name + " is not available.");
        // This is already the registered description, so there is nothing to copy.
        if (registered == this)
            return;
        registered.heightLimit = heightLimit;
        // Pairs parameters by index and stops at the shorter list; order, compact and maxHeight
        // are not copied.
        for (int i = 0; i < parameters.size() && i < registered.parameters.size(); i++) {
            ParameterInfo from = getParameterInfo(i), to = registered.getParameterInfo(i);
            to.color = from.color;
            to.hidden = from.hidden;
            to.showInStrip = from.showInStrip;
        }
    }

    public static String[] getPresetTypeNames() {
        return PRESET_TYPE_DISPLAY_NAMES;
    }

    public static void restoreBytes(PluginInfo info, byte[] bytes) {
        info.classInfoData = bytes;
    }

    /**
     * Puts a saved plug-in state back: the preset name and type from state, the given values into
     * the effect's parameters, then runs after (which restores automation) and refreshes panels.
     */
    public static void applyState(PluginInfo current, Effect effect, PluginInfo state, double[] values,
                                  EffectsList effects, int presetIndex, TransportSession session,
                                  Runnable after) {
        // A null state leaves the preset name and type as they are and only the values are
        // applied.
        if (state != null) {
            current.defaultPresetName = current.presetName = state.presetName;
            current.presetType = state.presetType;
        }
        // Extra values, or extra parameters, are ignored: three values for five parameters set
        // only the first three.
        for (int i = 0; i < values.length && i < effect.getParameters().size(); i++)
            effect.getParameter(i).setValue(values[i]);
        // Runs after the values are in place, and the panels refresh last so they show the final
        // state.
        after.run();
        current.apply();
    }

    /** The bytes as hex digits, as the description and the engine requests carry them; none for null. */
    public static String toHex(byte[] b) {
        StringBuffer s = new StringBuffer();
        // A null array gives the empty string, and fromHex turns a missing attribute back into
        // null.
        if (b == null)
            return "";
        for (int i = 0; i < b.length; i++)
            s.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
        return s.toString();
    }

    private static byte[] fromHex(String s) {
        if (s == null)
            return null;
        // Two hex digits per byte: "ab01" gives two bytes, "ab" parsing to 171 and casting to -85.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return b;
    }

    /**
     * One plug-in parameter or meter, with the plug-in's own unit and display type, its value
     * names, its place in the layout (order, then subOrder) and the display settings.
     */
    public static final class ParameterInfo extends ralbedor.plugins.ParameterInfo {
        public final int unit;
        public final double defaultValue;
        public final int displayType;
        public final String label;
        public final List values = new Vector();
        public int order;
        public int subOrder;
        public boolean compact;
        public boolean hidden;
        public boolean showInStrip;
        public Color color;

        public ParameterInfo(String name, int unit, double defaultValue, double min, double max, int displayType) {
            super(name, defaultValue, min, max, displayType);
            this.unit = unit;
            this.defaultValue = defaultValue;
            this.displayType = displayType;
            // The label starts as the parameter name.
            this.label = name;
            // Copies the superclass's color into this class's own color field, which is the one
            // read from and written to XML.
            this.color = super.color;
        }

        ParameterInfo(Element e) {
            // Missing attributes fall back to unit 0, default 0, range 0 to 1 and display type 0.
            this(e.getAttributeValue("Name"), Integer.parseInt(attribute(e, "Unit", "0")),
                 Double.parseDouble(attribute(e, "Default", "0")), Double.parseDouble(attribute(e, "Min", "0")),
                 Double.parseDouble(attribute(e, "Max", "1")), Integer.parseInt(attribute(e, "DisplayType", "0")));
            order = Integer.parseInt(attribute(e, "Order", "0"));
            subOrder = Integer.parseInt(attribute(e, "SubOrder", "0"));
            // Compact, Hidden and ShowInStrip are flags by presence; toElement writes an empty
            // value for true and omits false.
            compact = e.getAttribute("Compact") != null;
            hidden = e.getAttribute("Hidden") != null;
            showInStrip = e.getAttribute("ShowInStrip") != null;
            if (e.getAttribute("Color") != null)
                color = new Color((int) Long.parseLong(e.getAttributeValue("Color"), 16), true);
            for (Iterator i = e.getChildren("Value").iterator(); i.hasNext();)
                values.add(((Element) i.next()).getText());
        }

        final Element toElement(String elementName) {
            Element e = new Element(elementName);
            e.setAttribute("Name", name);
            e.setAttribute("Unit", String.valueOf(unit));
            e.setAttribute("Default", String.valueOf(defaultValue));
            e.setAttribute("Min", String.valueOf(min));
            e.setAttribute("Max", String.valueOf(max));
            e.setAttribute("DisplayType", String.valueOf(displayType));
            e.setAttribute("Order", String.valueOf(order));
            e.setAttribute("SubOrder", String.valueOf(subOrder));
            if (compact) e.setAttribute("Compact", "");
            if (hidden) e.setAttribute("Hidden", "");
            if (showInStrip) e.setAttribute("ShowInStrip", "");
            // Always written; getRGB includes alpha, so an opaque color gives eight digits, which
            // the reading constructor parses through a long.
            e.setAttribute("Color", Integer.toHexString(color.getRGB()));
            for (int i = 0; i < values.size(); i++)
                e.addContent(new Element("Value").setText(values.get(i).toString()));
            return e;
        }
    }
}
