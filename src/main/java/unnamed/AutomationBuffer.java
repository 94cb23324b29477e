package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

// One copy and paste automation instance.

public final class AutomationBuffer {

    /**
     * Shared boxed key for time zero. TreeMap lookups compare keys by value, so any Long 0 finds
     * the same entry.
     */
    public static final Long ZERO = new Long(0);

    // The automation data: per effect, a Vector of parameters, each holding
    // a TreeMap of Long offsets pointing to Double values.

    public Vector data = new Vector();

    // The channel count and effect classes of the track the data was
    // captured from, compared on paste, and whether the buffer is pinned,
    // or unpinned.

    private int channels;
    private boolean pinned;
    private Vector effectClasses = new Vector();

    // Effect classes whose automation can be pasted by class match.

    public static HashSet SUPPORTED_CLASSES = new HashSet();
    public static Class volumeClass;
    public static Class volumePanClass;
    static {
        // Both static fields are still null here, so both classes are always loaded. If either is
        // absent, loadClass throws NoClassDefFoundError and AutomationBuffer itself fails to
        // initialize.
        SUPPORTED_CLASSES.add(
            volumeClass != null ? volumeClass
                : (volumeClass = loadClass("ralbedor.plugins.Volume"))
        );
        SUPPORTED_CLASSES.add(
            volumePanClass != null ? volumePanClass
                : (volumePanClass = loadClass("ralbedor.plugins.VolumePan"))
        );
    }

    // Add the specific value to the specific automation buffer.

    private void putValue(int effect, int param, long offset, Double value) {
        putValue(effect, param, new Long(offset), value);
    }

    /**
     * Creates the slot and the map on first use. A second value at the same offset replaces the
     * first.
     */
    private void putValue(int effect, int param, Long offset, Double value) {
        ensureSlot(effect, param);
        Vector v2 = (Vector) data.get(effect);
        TreeMap treemap = (TreeMap) v2.get(param);
        if (treemap == null) {
            v2.set(param, treemap = new TreeMap());
        }
        treemap.put(offset, value);
    }

    // Makes sure that the data Vector structure has a slot at
    // (effect offset, parameter offset), by adding and growing Vectors
    // as necessary.

    private void ensureSlot(int effect, int param) {
        // Vector.setSize pads with nulls, so effects and parameters that are never written stay
        // null. Every reader must skip null entries.
        if (effect >= data.size()) {
            data.setSize(effect + 1);
        }
        Vector v2 = (Vector) data.get(effect);
        if (v2 == null) {
            data.set(effect, v2 = new Vector());
        }
        if (v2.size() <= param) {
            v2.setSize(param + 1);
        }
    }

    /**
     * Read-only lookup. It returns null both for an index past the end and for a null slot, and
     * never creates anything.
     */
    private TreeMap findMap(int effect, int param) {
        if (data.size() <= effect) {
            return null;
        }
        Vector v2 = (Vector) data.get(effect);
        if (v2 == null) {
            return null;
        }
        if (v2.size() <= param) {
            return null;
        }
        return (TreeMap) v2.get(param);
    }

    // Returns the maximum time present in this buffer.

    public final long maxPosition() {
        // Starting at 0 means an empty buffer reports 0. Captured keys are shifted to begin at
        // zero, so keys 0 to 999 give 999.
        long max = 0;
        for (int effect = 0; effect < data.size(); effect++) {
            Vector v2 = (Vector) data.get(effect);
            if (v2 == null) {
                continue;
            }
            for (int param = 0; param < v2.size(); param++) {
                TreeMap treemap = (TreeMap) v2.get(param);
                if (treemap == null) {
                    continue;
                }
                Long last = (Long) treemap.lastKey();
                if (last == null) {
                    continue;
                }
                if (last > max) {
                    max = last;
                }
            }
        }
        return max;
    }

    // Copy the contents of another buffer to this one. This method should
    // also be used to initialize additional buffers with an original copy
    // of the original buffer, since it sets all the additional information
    // about what effects and parameters are in the buffer.

    public final void copyFrom(AutomationBuffer original) {
        // Deep copy down to the maps. Each TreeMap is copied, so editing this buffer's maps leaves
        // the original's untouched. The Long keys and Double values are immutable and shared, and
        // null slots stay null.
        data.clear();
        data.setSize(original.data.size());
        channels = original.channels;
        pinned = original.pinned;
        effectClasses.clear();
        effectClasses.addAll(original.effectClasses);
        for (int effect = 0; effect < original.data.size(); effect++) {
            Vector v2 = (Vector) original.data.get(effect);
            if (v2 == null) {
                continue;
            }
            Vector v3;
            (v3 = new Vector()).setSize(v2.size());
            data.setElementAt(v3, effect);
            for (int param = 0; param < v2.size(); param++) {
                TreeMap treemap = (TreeMap) v2.get(param);
                if (treemap == null) {
                    continue;
                }
                v3.setElementAt(new TreeMap(treemap), param);
            }
        }
    }

    // Copies all automation data from track's effects starting at start
    // time, and ending at end time. The data will start at zero, instead of
    // the start time. If effect >= 0 then only the effect at that
    // position will be copied. The output effect is skipped. The pinned
    // parameter indicates whether this buffer includes the value of
    // automation envelopes at zero and at end-start-1, added where
    // no key exists there.
    public final void captureData(Track2 track, long start, long end,
        int effect, boolean pinned, boolean ignoreZero) {
        // Every stored offset is shifted by minus start. With start 1000, a track key at 1500 is
        // stored at 500.
        Long longStart = new Long(start);
        Long longEnd = new Long(end);
        long originOffset = -start;
        // Only the ignoreZero mode is implemented. False is rejected before any field changes.
        if (!ignoreZero) {
            throw new RuntimeException("Should always ignore zero.");
        }
        channels = track.channels;
        this.pinned = pinned;
        effectClasses.clear();
        effectClasses.setSize(track.effects.size());
        data.clear();
        data.setSize(track.effects.size());
        // Grab all the classes first.
        for (int e2 = 0; e2 < track.effects.size(); e2++) {
            // Classes are recorded for every effect, including ones filtered out below, so
            // sameEffects and indexOfEffect later compare against the whole track.
            effectClasses.set(
                e2,
                track.getEffect(e2).getEffectGuiClassNoException()
            );
        }
        for (int e2 = 0; e2 < track.effects.size(); e2++) {
            // If filtering out all other effects but this one, and this
            // isn't the one, then continue.
            if (e2 != effect && effect >= 0) {
                continue;
            }
            // If the effect has no GUI class, we don't copy the
            // parameter data.
            if (effectClasses.get(e2) == null) {
                continue;
            }
            Effect curEffect = track.getEffect(e2);
            // The Output effect is recognised by its GUI name and never captured. writeParameter
            // skips it the same way.
            if (curEffect.getGUIName().equals("Output")) {
                continue;
            }
            for (int p2 = 0; p2 < curEffect.getParameters().size(); p2++) {
                AutomatedParameter param = curEffect.getParameter(p2);
                if (!param.isAutomated()) {
                    continue;
                }
                MonitoredTreeMap mtm = param.automation;
                // The slot is created before the single-key skip, so a skipped or key-less
                // parameter leaves a null map. isCompatible reads a null map as nothing to paste,
                // and then requires the track to have no keys in range.
                ensureSlot(e2, p2);
                // A curve holding a single key is treated as having nothing to capture.
                if (ignoreZero && mtm.size() == 1) {
                    continue;
                }
                Iterator i2 = mtm.keysInRange(longStart, longEnd);
                while (i2.hasNext()) {
                    Long offset = (Long) i2.next();
                    Double value = (Double) mtm.get(offset);
                    putValue(e2, p2, offset.longValue() + originOffset, value);
                }
                // Endpoints are added only when the map exists and holds keys, that is, when some
                // key fell in the range. With start 1000 and end 2000, the end key is 999, valued
                // at track time 1999. Keys already at those offsets are kept.
                if (pinned) {
                    Long newEndOffset = new Long(end - start - 1);
                    TreeMap treemap = findMap(e2, p2);
                    if (treemap != null && treemap.size() > 0) {
                        if (treemap.get(ZERO) == null) {
                            treemap.put(
                                ZERO,
                                new Double(param.valueAt(start))
                            );
                        }
                        if (treemap.get(newEndOffset) == null) {
                            treemap.put(
                                newEndOffset,
                                new Double(param.valueAt(end - 1))
                            );
                        }
                    }
                }
            }
        }
    }

    // Pastes the buffer into the track, then returns the status from
    // matchStatus(): 0 if nothing is compatible, 1 if some effects are,
    // 2 if all are. Prints a warning if the paste result disagrees.

    public final int restoreData(Track2 track, long start, long end,
        int effect, boolean erase, Callback callback) {
        // The returned status comes from matchStatus, run after the paste, so it describes the
        // track as modified. The paste's own result is only compared with it.
        int result = applyRestore(track, start, end, effect, erase, callback);
        int prediction = matchStatus(track, start, effect);
        if (result != prediction) {
            System.out.println(
                "WARNING: mismatch in restoreData: " + result +
                " : " + prediction
            );
        }
        return prediction;
    }

    private int applyRestore(Track2 track, long start, long end,
        int effect, boolean erase, Callback callback) {
        // A different channel count rejects the whole paste before anything is cleared or written.
        if (channels != track.channels) {
            return 0;
        }
        boolean sameEffects = sameEffects(track);
        if (erase) {
            // With identical effect lists, clearRange handles a single effect or, for a negative
            // index, all effects.
            if (sameEffects) {
                clearRange(track, start, end, effect, callback);
                // Not done. Process other parameters.
            } else if (effect >= 0) {
                // With differing lists, an effect is cleared only if its class is supported and
                // present in the buffer, so unmatched effects keep their automation.
                int index = indexOfEffect(
                    track.getEffect(effect).getEffectGuiClassNoException()
                );
                if (index == -1) {
                    return 0;
                } else {
                    clearRange(track, start, end, effect, callback);
                }
            } else {
                for (int e2 = 0; e2 < track.effects.size(); e2++) {
                    int index = indexOfEffect(
                        track.getEffect(e2).getEffectGuiClassNoException()
                    );
                    if (index == -1) {
                        continue;
                    } else {
                        clearRange(track, start, end, e2, callback);
                    }
                }
            }
        }
        if (effect >= 0) {
            // compat is set whenever the lists differ, so writeParameter then matches source
            // effects by class instead of by index.
            if (writeParameter(track, start, effect, !sameEffects, callback)) {
                return 2;
            } else {
                return 0;
            }
        } else {
            boolean some = false;
            boolean all = true;
            for (int e2 = 0; e2 < track.effects.size(); e2++) {
                if (writeParameter(track, start, e2, !sameEffects, callback)) {
                    some = true;
                } else {
                    all = false;
                }
            }
            // Returns 2 when every effect was written (Output counts as written), 1 when some
            // were, and 0 when none were.
            return all ? 2 : (some ? 1 : 0);
        }
    }

    /**
     * Runs the same checks as applyRestore without changing the track.
     */
    public final int matchStatus(Track2 track, long start, int effect) {
        if (channels != track.channels) {
            return 0;
        }
        boolean sameEffects = sameEffects(track);
        if (effect >= 0) {
            if (isCompatible(track, start, effect, !sameEffects)) {
                return 2;
            } else {
                return 0;
            }
        } else {
            boolean some = false;
            boolean all = true;
            for (int e2 = 0; e2 < track.effects.size(); e2++) {
                if (isCompatible(track, start, e2, !sameEffects)) {
                    some = true;
                } else {
                    all = false;
                }
            }
            return all ? 2 : (some ? 1 : 0);
        }
    }

    /**
     * A null recorded class matches any effect in that slot. Only the count and the non-null
     * classes must agree.
     */
    private boolean sameEffects(Track2 track) {
        if (track.effects.size() != effectClasses.size()) {
            return false;
        }
        for (int e2 = 0; e2 < effectClasses.size(); e2++) {
            if (effectClasses.get(e2) == null) {
                continue;
            }
            Class cls = track.getEffect(e2).getEffectGuiClassNoException();
            if (!effectClasses.get(e2).equals(cls)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only classes in SUPPORTED_CLASSES can be matched across differing effect lists. The search
     * runs from the end, so if a class was captured twice the later effect is used.
     */
    private int indexOfEffect(Class cls) {
        if (cls == null) {
            return -1;
        }
        if (!SUPPORTED_CLASSES.contains(cls)) {
            return -1;
        }
        for (int ref = effectClasses.size() - 1; ref >= 0; ref--) {
            if (cls.equals(effectClasses.get(ref))) {
                return ref;
            }
        }
        return -1;
    }

    // Paste to a specific effect slot. When compat is set, decide which
    // captured effect to paste from by searching for the EffectGui class.
    // Return true on success, or false if effects didn't match up.

    private boolean writeParameter(Track2 track, long start,
        int effect, boolean compat, Callback callback) {
        // A track that is not in Wavelette.trackList is still written, but nothing is reported to the
        // callback.
        int voiceIndex = Wavelette.trackList.indexOf(track);
        if (voiceIndex == -1) {
            System.out.println(
                "WARNING: attempt to change data in non-real voice."
            );
        }
        Effect curEffect = track.getEffect(effect);
        if (curEffect.getGUIName().equals("Output")) {
            // Output is not written and counts as success, so it never lowers the paste status.
            return true;
        }
        int effect2 = effect;
        if (compat) {
            Class cls = curEffect.getEffectGuiClassNoException();
            effect2 = indexOfEffect(cls);
        }
        if (effect2 == -1) {
            return false;
        }
        // An effect that captured nothing has a null entry and succeeds without writing.
        Vector v2 = (Vector) data.get(effect2);
        if (v2 == null) {
            return true;
        }
        for (int param = 0; param < v2.size(); param++) {
            TreeMap treemap = (TreeMap) v2.get(param);
            if (treemap == null) {
                continue;
            }
            Iterator i2 = treemap.keySet().iterator();
            AutomatedParameter curParameter = curEffect.getParameter(param);
            MonitoredTreeMap mtm = curParameter.automation;
            // Events stay off while the keys are put, and are turned back on after each parameter.
            mtm.disableEvents();
            Vector keys = new Vector();
            Vector values = new Vector();
            while (i2.hasNext()) {
                Long key = (Long) i2.next();
                Double value = (Double) treemap.get(key);
                // Offsets go back to track time. With start 3000, a buffer key at 500 is written
                // at 3500, overwriting any track key there.
                Long key2 = new Long(key.longValue() + start);
                // A buffer key at 0 pasted at start 0 lands on time 0, the key clearRange always
                // preserves. This write replaces it.
                if (key2.equals(ZERO)) {
                    System.out.println(
                        "WARNING: possible restore problem restoring " +
                        "position 0."
                    );
                }
                keys.add(key2);
                values.add(value);
                mtm.put(key2, value);
            }
            mtm.enableEvents();
            // The callback receives the track's effect index, not the buffer index effect2 the
            // data was read from.
            if (callback != null && voiceIndex != -1) {
                callback.recordWrite(
                    voiceIndex,
                    effect, param, keys, values
                );
            }
        }
        return true;
    }

    private boolean isCompatible(Track2 track, long start,
        int effect, boolean compat) {
        Long startOffset = new Long(start);
        // The range checked on the track runs from start to start plus the buffer's last offset.
        Long endOffset = new Long(start + maxPosition());
        Effect curEffect = track.getEffect(effect);
        int effect2 = effect;
        if (compat) {
            Class cls = curEffect.getEffectGuiClassNoException();
            effect2 = indexOfEffect(cls);
        }
        if (effect2 == -1) {
            return false;
        }
        Vector v2 = (Vector) data.get(effect2);
        // Nothing to paste. OK.
        if (v2 == null) {
            return true;
        }
        for (int param = 0; param < v2.size(); param++) {
            TreeMap treemap = (TreeMap) v2.get(param);
            if (treemap == null) {
                Long startOffset2 = startOffset;
                // Time 0 is left out of the search, matching clearRange, which never removes the
                // key at 0.
                if (startOffset2.longValue() == 0) {
                    startOffset2 = new Long(1);
                }
                // A range that is empty after that shift has nothing to conflict with.
                if (endOffset <= startOffset2) {
                    continue;
                }
                Iterator i2 = curEffect.
                    getParameter(param).automation.keysInRange(
                        startOffset2, endOffset);
                Object o = i2.hasNext() ? i2.next() : null;
                if (o != null) {
                    // Nothing to paste, but the track has keys in the range.
                    return false;
                } else {
                    continue;
                }
            }
            Iterator i2 = treemap.keySet().iterator();
            AutomatedParameter curParameter = curEffect.getParameter(param);
            MonitoredTreeMap mtm = curParameter.automation;
            // An empty track curve is skipped entirely.
            if (mtm.size() == 0) {
                continue;
            }
            while (i2.hasNext()) {
                Long key = (Long) i2.next();
                // A pinned buffer skips its first key at time 0
                // and its last key.
                if (pinned && key.longValue() == 0) {
                    continue;
                }
                if (pinned && !i2.hasNext()) {
                    continue;
                }
                Object value = treemap.get(key);
                Long key2 = new Long(key.longValue() + start);
                Object value2 = mtm.get(key2);
                // Double.equals compares exact values, so 0.0 against -0.0, or a missing track key
                // giving null, is a mismatch.
                if (!value.equals(value2)) {
                    return false;
                }
            }
            // Also make sure the track has no other keys in the range.
            Iterator i3 = curEffect.getParameter(param).
                automation.keysInRange(startOffset, endOffset);
            // This reverse pass does not skip pinned endpoints. Every track key in the range must
            // appear in the buffer at the same shifted offset with an equal value.
            while (i3.hasNext()) {
                Long key = (Long) i3.next();
                Object value = mtm.get(key);
                Long key2 = new Long(key.longValue() - start);
                Object value2 = treemap.get(key2);
                if (!value.equals(value2)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Removes the parameter automation keys in the given range, for the
    // effect at the given index, or for all effects if it is negative.

    public static void clearRange(Track2 track, long start,
        long end, int effect, Callback callback) {
        // Static, so it works on any track without a buffer. A track that is not in
        // Wavelette.trackList is still cleared, but nothing is reported to the callback.
        int voiceIndex = Wavelette.trackList.indexOf(track);
        if (voiceIndex == -1) {
            System.out.println(
                "WARNING: attempt to change data in non-real voice."
            );
        }
        for (int e2 = 0; e2 < track.effects.size(); e2++) {
            if (e2 != effect && effect >= 0) {
                continue;
            }
            Effect curEffect = track.getEffect(e2);
            // First, NEVER delete the 0 key if it exists from the
            // range of keys to be removed.
            long start2;
            if (start == 0) {
                start2 = 1;
            } else {
                start2 = start;
            }
            // start2 does not depend on the effect, so this return ends the whole clear. For
            // example, start 0 and end 0 give start2 of 1, and nothing is removed.
            if (start2 > end) {
                return;
            }

            for (int p2 = 0; p2 < curEffect.getParameters().size(); p2++) {
                AutomatedParameter curParam = curEffect.getParameter(p2);
                MonitoredTreeMap mtm = curParam.automation;
                // Keys and values are recorded before removeRange, since they cannot be read
                // afterwards. The two iterators cover the same range and are advanced together.
                if (callback != null && voiceIndex != -1) {
                    Iterator i2 = mtm.keysInRange(
                        new Long(start2), new Long(end));
                    Iterator v2 = mtm.valuesInRange(
                        new Long(start2), new Long(end));
                    Vector keys = new Vector();
                    Vector values = new Vector();
                    while (i2.hasNext()) {
                        keys.add(i2.next());
                        values.add(v2.next());
                    }
                    callback.recordClear(
                        voiceIndex, e2, p2, keys, values
                    );
                }
                mtm.removeRange(
                    new Long(start2),
                    new Long(end)
                );
            }
        }
    }

    /**
     * Resets every field to the value a new instance starts with.
     */
    public final void clear() {
        data.clear();
        channels = 0;
        pinned = false;
        effectClasses.clear();
    }

    /**
     * Null maps and empty maps both count as empty.
     */
    public final boolean isEmpty() {
        for (int effect = 0; effect < data.size(); effect++) {
            Vector v2 = (Vector) data.get(effect);
            if (v2 == null) {
                continue;
            }
            for (int param = 0; param < v2.size(); param++) {
                TreeMap treemap = (TreeMap) v2.get(param);
                if (treemap == null) {
                    continue;
                }
                if (treemap.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // Returns true if another AutomationBuffer has the same data.
    // Empty and null maps are treated alike.

    public final boolean hasSameData(AutomationBuffer that) {
        // Compares only the automation data. Channel count, pinned flag and effect classes are
        // ignored, and indices past the end of the shorter buffer count as null.
        Vector origThis, origThat;
        for (int effect = 0;
            effect < this.data.size() || effect < that.data.size();
            effect++) {
            origThis =
                (Vector) (effect < this.data.size() ? this.data.get(effect) :
                    null);
            origThat =
                (Vector) (effect < that.data.size() ? that.data.get(effect) :
                    null);
            if (origThis == null && origThat == null) {
                continue;
            }
            for (int param = 0;
                (origThis != null && param < origThis.size()) ||
                (origThat != null && param < origThat.size()); param++) {
                TreeMap thisMap =
                    (TreeMap) (
                        origThis != null &&
                        param < origThis.size() ?
                        origThis.get(param) :
                        null
                    );
                TreeMap thatMap =
                    (TreeMap) (
                        (origThat != null && param < origThat.size()) ?
                        origThat.get(param) :
                        null
                    );
                if (thisMap == null && thatMap == null) {
                    continue;
                }
                if (thisMap == null) {
                    if (thatMap.size() != 0) {
                        return false;
                    }
                } else if (thatMap == null) {
                    if (thisMap.size() != 0) {
                        return false;
                    }
                } else if (!thisMap.equals(thatMap)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The temporary buffer copies the track's channel count and effect classes and holds no data,
     * so matchStatus sees only empty slots.
     */
    public static boolean canRestore(Track2 track,
        long start, long end, int effect) {
        AutomationBuffer copySpace = new AutomationBuffer();
        // Imitate the effects list.
        copySpace.channels = track.channels;
        for (int e2 = 0; e2 < track.effects.size(); e2++) {
            copySpace.effectClasses.add(
                track.getEffect(e2).getEffectGuiClassNoException()
            );
        }
        copySpace.data.setSize(track.effects.size());
        int match = copySpace.matchStatus(track, start, effect);
        if (match == 2) {
            return true;
        }
        return false;
    }

    public final String toString() {
        String result =
            "Copy/Paste Automation Buffer (" +
            channels + " channels, " +
            (pinned ? "Pinned" : "Unpinned") + ") : \n";
        for (int effect = 0; effect < data.size(); effect++) {
            Vector v2 = (Vector) data.get(effect);
            // Effects without a recorded class are left out of the text even if they hold data.
            Class curClass = (Class) effectClasses.get(effect);
            if (v2 == null || curClass == null) {
                continue;
            }
            for (int param = 0; param < v2.size(); param++) {
                TreeMap treemap = (TreeMap) v2.get(param);
                if (treemap == null) {
                    continue;
                }
                result = result +
                    "(" + effect + "," + param + ") : " +
                    treemap.toString() + "\n";
            }
        }
        return result;
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Rethrown as an Error with the lookup failure as its cause, since a static
            // initializer cannot throw the checked ClassNotFoundException.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Just to make the methods public.

    public static int indexOf(AutomationBuffer buf, Class cls) {
        // Static access to the private lookup, with the same SUPPORTED_CLASSES and last-match
        // rules.
        return buf.indexOfEffect(cls);
    }

}
