/*
 * Gives the effect editors a shared base panel and a set of static helpers that ask each effect
 * class for its menu path, parameters, setup panel and defaults, by calling static methods through
 * reflection. Classes are found by name or given as Class objects. A method that is missing either
 * returns a default supplied by the caller or raises a UserError. getPluginsByMenu loads the
 * plugin classes once and then builds a nested Hashtable menu tree from their menu paths.
 */
package ralbedor.plugins;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import unnamed.LookPanel;
import unnamed.ComponentHelp;
import unnamed.UserError;

import ralbedor.Wavelette;

public abstract class EffectGui extends LookPanel {
    /**
     * These classes are always added to the plugin set, after any classes found in the plugin
     * directory.
     */
    private static Class[] builtInEffects = {BasicButterworthFilter.class, BasicReverb.class, Compressor.class, Dither.class, EnvelopeGenerator.class, GainMatrix.class, Meter.class, Parametric.class, PitchShift.class, Send.class, SendPan.class, Volume.class, VolumePan.class};
    /**
     * Stays null until the first getPluginsByMenu call fills it; after that it is never reloaded,
     * so later changes to the directory are not seen.
     */
    private static HashSet plugins = null;

    public EffectGui() {
        super(new FlowLayout(FlowLayout.CENTER, 1, 1));
    }

    public EffectGui(LayoutManager layout) {
        super(layout);
    }

    abstract public String getName();
    abstract public String getShortName();
    abstract public String getVeryShortName();

    public static InitializationPanel getInitializationPanel(Class effect, PluginInfo info, int channels, int sampleRate) throws UserError {
        Object lock = new Object();
        Object result;
        // The fresh lock object is the missing-method default, so an identity check tells "no such
        // method" apart from a method that really returns null. The three-argument form is tried
        // first, then the two-argument form; if neither exists the result is null.
        if ( (result = invokeOnClass(effect, "getInitializationPanel", new Class[] {PluginInfo.class, int.class, int.class}, new Object[] {info, new Integer(channels), new Integer(sampleRate)}, lock)) == lock
                && (result = invokeOnClass(effect, "getInitializationPanel", new Class[] {int.class, int.class}, new Object[] {new Integer(channels), new Integer(sampleRate)}, lock)) == lock)
            return null;

        // A result of any other type, including null, is turned into null.
        if (result instanceof InitializationPanel)
            return (InitializationPanel) result;
        else
            return null;
    }

    public static Element getPluginXMLElement(String effect, Element top, InitializationPanel init) {
        // Only a name of PluginEffect, bare or fully qualified, is passed on; any other effect
        // gets null.
        if (effect.equals("PluginEffect") || effect.endsWith(".PluginEffect"))
            return PluginEffect.getPluginXMLElement(top, init);
        else
            return null;
    }

    public static PluginInfo getPluginInfo(String effect, Element top, InitializationPanel init) throws UserError {
        if (effect.equals("PluginEffect") || effect.endsWith(".PluginEffect"))
            return PluginEffect.getPluginInfo(top, init);
        else
            return null;
    }

    public static String[] getMenuPath(Class effect) throws UserError {
        return (String[]) invokeOnClass(effect, "getMenuPath", new Class[] {}, new Object[] {}, null);
    }

    public static String[] getMenuPath(String effect) throws UserError {
        return (String[]) invokeByName(effect, "getMenuPath", new Class[] {}, new Object[] {}, null);
    }

    public static int getNumberOfMeterParameters(String effect, int channels, Effect e) throws UserError {
        // An effect without this method counts as having 0 meter parameters.
        return ((Integer) invokeByName(effect, "getNumberOfMeterParameters", new Class[] {int.class, Effect.class}, new Object[] {new Integer(channels), e}, new Integer(0))).intValue();
    }

    public static int[] getDefaultStackingOrder(String effect, Effect e) throws UserError {
        if (effect.equals("Output") || effect.endsWith(".Output"))
            return null;

        // A missing method yields the empty array, and an empty array from the effect itself also
        // becomes null, so callers cannot tell the two apart.
        int[] result = (int[]) invokeByName(effect, "getDefaultStackingOrder", new Class[] {Effect.class}, new Object[] {e}, new int[0]);
        if (result.length == 0)
            return null;
        else
            return result;
    }

    public static int getParameterCount(String effect, int count, InitializationPanel init) throws UserError {
        // Passing null as the default makes this method required: if it is missing, a UserError is
        // thrown.
        return ((Integer) invokeByName(effect, "getParameterCount", new Class[] {int.class, InitializationPanel.class}, new Object[] {new Integer(count), init}, null)).intValue();
    }

    public static String getWADName(Class effect, InitializationPanel init) throws UserError {
        return (String) invokeOnClass(effect, "getWADName", new Class[] {InitializationPanel.class}, new Object[] {init}, null);
    }

    public static ParameterInfo getParameterInfo(String effect, int parameter, int channel, InitializationPanel init, List preMeterInfos, Element top) throws UserError {
        // The Output pseudo-effect is answered here without reflection: parameter 0 gets one fixed
        // ParameterInfo, and every other index gets the other one.
        if (effect.equals("Output") || effect.endsWith(".Output")) {
            if (parameter == 0)
                return new ParameterInfo("Output", -1.0, -1.0, Integer.MAX_VALUE, 3);
            else
                return new ParameterInfo("Output", 0.0, 0.0, 1.0, 3);
        }
        return (ParameterInfo) invokeByName(effect, "getParameterInfo", new Class[] {int.class, int.class, InitializationPanel.class, List.class, Element.class}, new Object[] {new Integer(parameter), new Integer(channel), init, preMeterInfos, top}, null);
    }

    public static void initializeEffect(String effect, Effect e, int channels) throws UserError {
        if (effect.equals("Output") || effect.endsWith(".Output"))
            return;

        // A throwaway Object as the default means an effect without initializeEffect is skipped
        // silently; the return value is discarded.
        invokeByName(effect, "initializeEffect", new Class[] {Effect.class, int.class}, new Object[] {e, new Integer(channels)}, new Object());
    }

    public int numberOfMeterParameters(int i) {
        // Any channel count of zero or more gives 0; only a negative count throws.
        if (i >= 0)
            return 0;
        else
            throw new RuntimeException("Negative Channels?");
    }

    public abstract void setup(Effect e, int look, ComponentHelp help);
    public abstract Effect getEffect();
    public abstract EffectPanel fullGui(boolean horizontal, int look, ComponentHelp help);
    public boolean shouldStripViewBeInitiallyExpanded() {
        return true;
    }

    public static Hashtable getPluginsByMenu() {
        Hashtable result = new Hashtable();

        // The plugin set is built lazily on the first call.
        if (plugins == null)
            loadPlugins();
        Iterator it = plugins.iterator();

        while (it.hasNext()) {
            Class effect = (Class) it.next();

            try {
                String[] path = EffectGui.getMenuPath(effect);
                // A one-element path is filed under "Unclassified", so {"Reverb"} becomes
                // {"Unclassified", "Reverb"}.
                if (path.length == 1)
                    path = new String[]{"Unclassified", path[0]};

                Hashtable menuLocation = result;
                // Walks or creates one nested Hashtable per leading path element; for {"Filters",
                // "EQ", "X"}, the class ends up at result["Filters"]["EQ"]["X"].
                for (int i = 0; i < path.length - 1; i++) {
                    if (menuLocation.get(path[i]) == null)
                        menuLocation.put(path[i], new Hashtable());
                    menuLocation = (Hashtable) menuLocation.get(path[i]);
                }

                menuLocation.put(path[path.length - 1], effect);
            } catch (UserError u) {
                // A class whose menu path cannot be read is reported and left out, and the
                // remaining classes are still added.
                u.reportDefault();
                continue;
            }
        }

        return result;
    }

    // Collects plugin classes from the configured plugin directory plus the built-in effects.
    private static void loadPlugins() {
        plugins = new HashSet();

        String dir = Wavelette.settings.getProperty("Plugins_Plugin_Path");
        String[] files;
        if (dir == null)
            files = new String[0];
        else
            files = (new File(dir)).list();

        if (files != null)
            for (int i = 0; i < files.length; i++) {
                // Skips anything that is not a .class file, and names with '$', which Java uses
                // for nested and anonymous classes.
                if (!files[i].endsWith(".class") || files[i].indexOf('$') != -1)
                    continue;

                // Drops the six characters of ".class", so "Foo.class" is loaded as the class
                // named "Foo".
                files[i] = files[i].substring(0, files[i].length() - 6);
                try {
                    plugins.add(Class.forName(files[i]));
                } catch (ClassNotFoundException ce) {
                    ce.printStackTrace();
                }
            }

        for (int i = 0; i < builtInEffects.length; i++)
            plugins.add(builtInEffects[i]);
    }

    // Calls a static method of the named effect class; returns whenDNE if the method does not exist.
    private static Object invokeByName(String effect, String methodName, Class[] parameters, Object[] values, Object whenDNE) throws UserError {
        // A name without a dot is taken as a class in this package, so "Volume" becomes
        // "ralbedor.plugins.Volume".
        if (effect.indexOf('.') == -1)
            effect = "ralbedor.plugins." + effect;
        // This suffix is added to every UserError message below, so the message names both the
        // class and the method.
        String error = "\nEffect Name: " + effect + "\nMethod Name: " + methodName;
        Class c;
        try {
            c = Class.forName(effect);
        } catch (ClassNotFoundException ce) {
            throw new UserError(28, "Effect not found." + error);
        }

        try {
            // getDeclaredMethod matches only methods declared on this class itself, with exactly
            // these parameter types; int.class does not match an Integer parameter.
            Method m = c.getDeclaredMethod(methodName, parameters);
            if (!Modifier.isStatic(m.getModifiers()))
                throw new UserError(28, "Effect incorrectly built (method not static)." + error);
            // The static method is called with a null target; an exception it throws arrives
            // wrapped and is rethrown as a UserError at the catch below.
            return m.invoke(null, values);
        } catch (NoSuchMethodException ne) {
            // A null default marks the method as required; any other default is returned as it is.
            if (whenDNE == null)
                throw new UserError(28, "Effect incorrectly built (missing method)." + error);
            else
                return whenDNE;
        } catch (Exception e) {
            throw new UserError(28, e, "Problem with effect." + error);
        }
    }

    // Calls a static method of the given effect class; returns whenDNE if the method does not exist.
    private static Object invokeOnClass(Class c, String methodName, Class[] parameters, Object[] values, Object whenDNE) throws UserError {
        // Works like invokeByName, but skips the class lookup because the Class is already given.
        String error = "\nEffect Name: " + c.getName() + "\nMethod Name: " + methodName;

        try {
            Method m = c.getDeclaredMethod(methodName, parameters);
            if (!Modifier.isStatic(m.getModifiers()))
                throw new UserError(28, "Effect incorrectly built (method not static)." + error);
            return m.invoke(null, values);
        } catch (NoSuchMethodException ne) {
            if (whenDNE == null)
                throw new UserError(28, "Effect incorrectly built (missing method)." + error);
            else
                return whenDNE;
        } catch (Exception e) {
            throw new UserError(28, e, "Problem with effect." + error);
        }
    }
}
