/*
 * Makes an undoable trim of one playlist event on a track and applies it at once in the
 * constructor. A RegionInstance whose region is used more than once, or is named after its file,
 * goes through trimClip: a new region is built and a new instance swapped in, and resultOffset
 * records its start. Any other event goes through applyTrim, which trims it in place and keeps the
 * returned state. undo and redo find the event by position with model.getEventAt and branch on
 * resultOffset. Each step updates the model and audioEngine together.
 */
package unnamed;

import ralbedor.Wavelette;

public final class TrimHelper extends MovieEdit
{
    public final Track2 model;
    public final int trackIndex;
    public final long startOffset;
    /**
     * -1 marks the in-place path; undo and redo treat any value of zero or more as the replacement
     * path.
     */
    public long resultOffset = -1;
    public final long startDelta, endDelta;
    public String sourceName = null;
    
    /**
     * This opaque state comes from copyAt or cutAt and is passed back into the next applyTrim.
     */
    public Object savedState;
    
    public TrimHelper(Track2 model, int trackIndex,
                      PlayListEvent original,
                      long startDelta, long endDelta)
    {
        this.model = model;
        this.trackIndex = trackIndex;
        this.startOffset = original.getStart();
        this.startDelta = startDelta;
        this.endDelta = endDelta;
        
        RegionInstance rgn;
        // A region used more than once, or the base region named after its file, is never
        // trimmed in place. A new region is made instead so the other uses are unchanged.
        if ((original instanceof RegionInstance) &&
            (((rgn = (RegionInstance) original).region.getTotalUseCount() > 1) ||
             (rgn.region.name.equals(rgn.region.file.getBaseName()))))
        {
            sourceName = rgn.region.name;
            resultOffset = trimClip(rgn, startDelta, endDelta);
        }
        else
        {
            savedState = applyTrim(original, startDelta, endDelta, null);
        }
    }

    private long trimClip(RegionInstance instance, long startDelta, long endDelta)
    {
        // The new instance starts startDelta later: a startTime of 1000 with a startDelta of 200
        // gives 1200. The region's own start and end shift by startDelta and endDelta.
        long newStart = instance.startTime + startDelta;
        
        AudioRegion oldbase = instance.region; 
        AudioRegion newbase = oldbase.file.createRegion(oldbase.start+startDelta, oldbase.end+endDelta, oldbase);
        
        // The region is registered with the engine before any event that refers to it is added.
        Wavelette.audioEngine.addRegion(newbase);
        
        // The old instance leaves both the model and the engine before the new one is added.
        model.removeEvent(instance);
        Wavelette.audioEngine.removeEvent(trackIndex, instance);

        RegionInstance added = model.addRegion(newbase, newStart, instance.lockedPrev, instance.lockedNext, instance.isAtBoundary());
                                  
        Wavelette.audioEngine.addEvent(trackIndex, added);
        
        return newStart;
    }
    
    public final void undo()
    {
        super.undo();

        // The trimmed event is found at startOffset + startDelta, whichever path the trim took.
        PlayListEvent instance = model.getEventAt(startOffset + startDelta);

        if (resultOffset >= 0)
        {
            model.removeEvent(instance);
            Wavelette.audioEngine.removeEvent(trackIndex, instance);

            AudioRegion oldbase = ((RegionInstance)instance).region;

            // The region made by the trim is removed from the file's map by name. It must be the
            // very object the event used: equality and identity are both checked, and either
            // mismatch throws.
            AudioRegion removed = (AudioRegion) oldbase.file.regions.remove(oldbase.name);
            if (!(removed.equals(oldbase)))
            {
                System.out.println(oldbase.describe());
                System.out.println(removed.describe());
                throw new RuntimeException("Inconsistency detected in undoing trim (1).");
            }

            if (removed != oldbase)
            {
                System.out.println(oldbase.describe());
                System.out.println(removed.describe());
                throw new RuntimeException("Inconsistency detected in undoing trim (2).");
            }

            Wavelette.audioEngine.removeRegion(removed);

            // The source region is found again by sourceName and reinstated at startOffset,
            // keeping the trimmed instance's lock and boundary flags.
            RegionInstance added = model.addRegion((AudioRegion) oldbase.file.regions.get(sourceName), 
                                                startOffset, ((RegionInstance)instance).lockedPrev,
                                                ((RegionInstance)instance).lockedNext,
                                                ((RegionInstance)instance).isAtBoundary());
            
            Wavelette.audioEngine.addEvent(trackIndex, added);
        }
        else
        {
            // Undo applies the negated deltas with the saved state and keeps the new state for
            // redo.
            savedState = applyTrim(instance, -startDelta, -endDelta, savedState);
        }
    }

    public final void redo()
    {
        super.redo();

        // Redo looks up the event at the original start, where undo put it back.
        PlayListEvent instance = model.getEventAt(startOffset);
        if (resultOffset >= 0)
        {
            // Redo must land on the same start as the first trim, or it throws.
            if (resultOffset != trimClip((RegionInstance) instance, startDelta, endDelta))
                throw new RuntimeException("Inconsistency detected when redoing trim");
        }
        else
        {
            savedState = applyTrim(instance, startDelta, endDelta, savedState);
        }
    }

    private Object applyTrim(PlayListEvent instance, long startDelta, long endDelta, Object input)
    {
        Object undoState = null;
        // The start is saved here and restored by moveEvent after the cut, and the event is
        // re-added to the engine only at the end.
        long pos = instance.getStart();
        Wavelette.audioEngine.removeEvent(trackIndex, instance);
        // The end is trimmed before the start; when both deltas are nonzero, the returned state is
        // the cutAt result, which overwrites the copyAt one.
        if (endDelta != 0)
        {
            undoState = instance.copyAt(endDelta, input);
        }
        if (startDelta != 0)
        {
            undoState = instance.cutAt(startDelta, input, true);
        }
        if (instance instanceof RegionInstance)
        {
            Wavelette.audioEngine.refreshRegion(((RegionInstance)instance).region, true);
        }
        
        model.moveEvent(instance, pos);
        Wavelette.audioEngine.addEvent(trackIndex, instance);
        return undoState;
    } 
    
    public final String getPresentationName()
    {
        return "Trim Helper (Embedded)";
    }

    public final void applyEdit()
    {
        // Once the edit is applied, the saved trim state is dropped.
        savedState = null;
    }
}


/* EOF */
