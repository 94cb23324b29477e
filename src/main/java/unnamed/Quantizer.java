/*
 * Snaps sample positions to a grid whose spacing depends on a mode and a per-mode level. mode
 * picks one of four time bases: plain multiples of the sample value (0), bars/beats ticks (1),
 * timecode fields (2) and millisecond time spans (3). levels keeps one setting for each, so
 * switching mode keeps every base's own setting. stepUp and stepDown move the current mode's level
 * coarser or finer along fixed ladders. quantizeUp and quantizeDown find the grid point at or
 * after, or at or before, a sample by converting through the shared TimeMap, and quantize picks
 * the closer of the two. toElement and fromElement save and restore mode and levels as a JDOM
 * element.
 */
package unnamed;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Instances are mutable and not synchronized; every quantizing call reads mode and levels at the
 * moment it runs.
 */
public final class Quantizer
{

  /**
   * Holds one level per mode, indexed by the mode number, and its meaning differs by mode: a plain
   * divisor for mode 0, a level code for modes 1 and 2 (see quantizeUp), and a grid size in
   * milliseconds for mode 3.
   */
  private int[] levels;
  /**
   * Selects both the levels entry and the switch branch in every stepping and quantizing method;
   * values other than 0 to 3 reach the default branches that throw RuntimeException. Being public,
   * it can be changed without going through any method.
   */
  public int mode;
  /**
   * Does every conversion between sample positions and timecode, bars/beats or time spans; the
   * copy constructor shares this same instance rather than making a new one.
   */
  private TimeMap timeMap;

  /**
   * Nine display names; toElement writes modeNames[mode] as the Mode text and labels Level entries
   * with indexes 0 to 3 of this array.
   */
  public static final String modeNames[] = {
	    "Milliseconds",
	    ".25 Seconds",
	    ".5 Seconds",
	    "Seconds",
	    "5 Seconds",
	    "10 Seconds",
	    "15 Seconds",
	    "30 Seconds",
	    "Minutes"
	  };

  /**
   * Grid sizes in milliseconds, nine entries like modeNames, in ascending order. stepUp takes the
   * first entry above a seconds-mode level and stepDown the last entry below it, so the order
   * matters.
   */
  public final static int[] stepMillis={1,250,500,1000,5000,10000,15000,30000,60000};
  
  // Pairs of {current level, next larger level} in milliseconds
  public final static int[][] stepUpTable = {
          {1, 250},
          {250, 500},
          {500, 1000},
          {1000, 5000},
          {5000, 10000},
          {10000, 30000},
          {15000, 30000},
          {30000, 60000}
                                     };

  // Pairs of {current level, next smaller level} in milliseconds
  public final static int[][] stepDownTable = 	  {
          {250, 1},
          {500, 250},
          {1000, 500},
          {5000, 1000},
          {10000, 5000},
          {15000, 10000},
          {30000, 10000},
          {60000, 30000}
                                          };

  /**
   * All four levels start at 1, which is a listed case for every mode, so stepping and quantizing
   * work on a fresh instance. The given mode is not checked.
   */
  public Quantizer(TimeMap tm, int mode)
  {
    levels = new int[4];
    for (int i = 0; i < 4; i++)
    {
      levels[i] = 1;
    }
    this.mode = mode;
    timeMap = tm;
  }

  /**
   * Copies levels into a new array, so stepping the copy leaves q unchanged, but the TimeMap
   * reference is shared by both.
   */
  public Quantizer(Quantizer q)
  {
    levels = new int[4];
    for (int i = 0; i < 4; i++)
    {
      this.levels[i] = q.levels[i];
    }
    this.mode = q.mode;
    timeMap = q.timeMap;
  }

  /**
   * The parameter shadows the field, so this reads the stored level of any mode, not only the
   * current one; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
   */
  public int getLevel(final int mode)
  {
    return levels[mode];
  }

  /**
   * For example, mode 3 with levels {1,1,1,1000} gives a Mode child of "Seconds" and four Level
   * children, the last with attribute "Seconds" and text "1000".
   */
  public Element toElement()
  {
    Element tmp;
    Element e = new Element("Quantization");
    tmp = new Element("Mode");
    tmp.setText(modeNames[mode]);
    e.addContent(tmp);
    for (int i = 0; i < levels.length; i++)
    {
      tmp = new Element("Level");
      tmp.setAttribute("Mode", modeNames[i]);
      // Writes the level as decimal text, the form that Integer.parseInt in fromElement reads
      // back.
      tmp.setText(levels[i] + "");
      e.addContent(tmp);
    }
    return e;
  }

  /**
   * Names and Mode attributes are turned into indexes by OffsetField.parseMode. Levels with no
   * Level child keep their current values.
   */
  public void fromElement(Element e) throws UserError
  {
    // Any other element name is rejected with UserError code 53 before any field changes.
    if (!e.getName().equals("Quantization"))
    {
      throw new UserError(
          53,
          new StringBuffer().append("Not a Quantization Element: ").append(
              e.getName()).toString());
    }

    Element tmp;
    int index;

    // getChild returns null when there is no Mode child, and mode then keeps its current value.
    if ( (tmp = e.getChild("Mode")) != null)
    {
      mode = OffsetField.parseMode(tmp.getText());
    }

    // getChildren gives a raw list here, hence the cast on each element.
    Iterator i = e.getChildren("Level").iterator();
    for (; i.hasNext(); )
    {
      try
      {
        tmp = (Element)i.next();
        // JDOM's getAttribute returns null when the attribute is absent, so a Level with no Mode
        // attribute fails on getValue with the NullPointerException caught below.
        index = OffsetField.parseMode(tmp.getAttribute("Mode").getValue());
        // The level is stored under the parsed index, so Level entries can come in any order, and
        // a later entry for the same index overwrites an earlier one.
        levels[index] = Integer.parseInt(tmp.getText());
      }
      catch (NumberFormatException nfe)
      {
        // A non-numeric level skips only this entry; levels already read and the remaining entries
        // are still applied.
        System.out.println(
            "Warning: badly formatted number in Quantization element.");
        continue;
      }
      catch (NullPointerException npe)
      {
        // Missing data resets everything, including levels read from earlier entries, to the
        // constructor's defaults with mode 0, and stops reading further entries.
        System.out.println("Warning: missing data in Quantization." +
                           " Restoring defaults.");
        for (int j = 0; j < 4; j++)
        {
          levels[j] = 1;
        }
        mode = 0;
        break;
      }
    }
  }

  /**
   * Sets the level of the current mode only, without checking it. A timecode level outside 1 to 4
   * or a bars/beats level outside 1 to 10 makes stepUp, stepDown and quantizeUp throw, while
   * quantizeDown returns the sample unchanged.
   */
  public void setLevel(final int level)
  {
    levels[mode] = level;
  }

  /**
   * If possible, increases the LEVEL of QUANTIZATION. If the current LEVEL can't
   * be increased, the LEVEL is unchanged and this routine returns false
   *
   * @return boolean
   */
  public boolean stepUp()
  {
    // Each case returns or throws inside its own branch, so no case falls through to the next
    // despite the missing breaks.
    switch (mode)
    {
      //Milliseconds
      case 0:
        // Milliseconds levels go by factors of ten (1 -> 10 -> 100). This branch returns false
        // only when the next level would not fit in an int.
        if (levels[mode] > Integer.MAX_VALUE / 10)
        {
          return false;
        }
        // For example, 1 becomes 10 and 100 becomes 1000.
        levels[mode] *= 10;
        return true;

      // Seconds
      case 3:
        // Exact matches in stepUpTable are tried first, so listed pairs override the generic
        // ladder; for example 10000 goes to 30000, skipping 15000.
        for (int i = 0; i < stepUpTable.length; i++)
        {
          if (levels[mode] == stepUpTable[i][0])
          {
            levels[mode] = stepUpTable[i][1];
            return true;
          }
        }

        // A level not in the table, such as one set through setLevel, moves to the first
        // stepMillis entry above it, so 2000 becomes 5000 and 45000 becomes 60000. A level of
        // 60000 or more finds nothing and returns false.
        for (int i = 0; i < stepMillis.length; i++)
        {
          if (levels[mode] < stepMillis[i])
          {
            levels[mode] = stepMillis[i];
            return true;
          }
        }
        return false;

      // Timecode
      case 2:
        // Timecode levels 1 to 4 snap to frames, seconds, minutes and hours in quantizeUp and
        // quantizeDown, so stepping up moves to the next larger field and 4 is the top.
        switch (levels[mode])
        {
          case 1:
            levels[mode] = 2;
            return true;
          case 2:
            levels[mode] = 3;
            return true;
          case 3:
            levels[mode] = 4;
            return true;
          case 4:
            return false;
          default:
            throw new RuntimeException(
                "WARNING: unknown quantize levels (TC: " + levels[mode] + ")");
        }

      // Bars and beats
      case 1:
        // Bars/beats levels are codes for grid sizes in ticks as used by quantizeUp: 1 is 1 tick,
        // 5 is 3, 4 is 6, 3 is 12, 2 is 24, 9 is 96, 8 is 8, 7 is 16, 6 is 32, and 10 is a whole
        // bar. Stepping up follows 1,5,4,3,2,9,10 or 8,7,6,9, each step to a larger grid, with 10
        // as the top.
        switch (levels[mode])
        {
          case 1:
            levels[mode] = 5;
            return true;
          case 2:
            levels[mode] = 9;
            return true;
          case 3:
            levels[mode] = 2;
            return true;
          case 4:
            levels[mode] = 3;
            return true;
          case 5:
            levels[mode] = 4;
            return true;
          case 6:
            levels[mode] = 9;
            return true;
          case 7:
            levels[mode] = 6;
            return true;
          case 8:
            levels[mode] = 7;
            return true;
          case 9:
            levels[mode] = 10;
            return true;
          case 10:
            return false;
          default:
            throw new RuntimeException(
                "WARNING: unknown quantize levels (Bars and Beats: " +
                levels[mode] + ")");
        }
      default:
        throw new RuntimeException("Unknown mode in quantize.");
    }
  }

  /**
   * If possible, decreases the LEVEL of QUANTIZATION. If the current LEVEL can't
   * be decreased, the LEVEL is unchanged and this routine returns false
   *
   * @return boolean
   */
  public boolean stepDown()
  {
    // Mirrors stepUp; each branch again returns or throws inside its own case.
    switch (mode)
    {
      // MILLISECONDS
      case 0:
        // Integer division means levels 1 to 9 cannot go lower and return false; 250 becomes 25,
        // while 5 stays 5.
        if (levels[mode] / 10 > 0)
        {
          levels[mode] /= 10;
          return true;
        }
        else
        {
          return false;
        }

      // Timecode
      case 2:
        switch (levels[mode])
        {
          case 1:
            return false;
          case 2:
            levels[mode] = 1;
            return true;
          case 3:
            levels[mode] = 2;
            return true;
          case 4:
            levels[mode] = 3;
            return true;
          default:
            throw new RuntimeException(
                "WARNING: unknown quantize levels (TC: " + levels[mode] + ")");
        }

      // Seconds
      case 3:
        // Listed pairs come first, so 30000 drops to 10000 rather than 15000.
        for (int i = 0; i < stepDownTable.length; i++)
        {
          if (levels[mode] == stepDownTable[i][0])
          {
            levels[mode] = stepDownTable[i][1];
            return true;
          }
        }

        // Otherwise the largest stepMillis entry below the level is taken, so 2000 becomes 1000; a
        // level of 1 or less has nothing below it and returns false.
        for (int i = stepMillis.length - 1; i >= 0; i--)
        {
          if (levels[mode] > stepMillis[i])
          {
            levels[mode] = stepMillis[i];
            return true;
          }
        }
        return false;

      // Bars and beats
      case 1:
        // Stepping down follows 10,9,2,3,4,5,1 or 6,7,8,5,1, each step to a smaller tick grid;
        // level 1, a single tick, is the bottom.
        switch (levels[mode])
        {
          case 1:
            return false;
          case 2:
            levels[mode] = 3;
            return true;
          case 3:
            levels[mode] = 4;
            return true;
          case 4:
            levels[mode] = 5;
            return true;
          case 5:
            levels[mode] = 1;
            return true;
          case 6:
            levels[mode] = 7;
            return true;
          case 7:
            levels[mode] = 8;
            return true;
          case 8:
            levels[mode] = 5;
            return true;
          case 9:
            levels[mode] = 2;
            return true;
          case 10:
            levels[mode] = 9;
            return true;
          default:
            throw new RuntimeException(
                "WARNING: unknown quantize levels (Bars and Beats: " +
                levels[mode] + ")");
        }

      default:
        throw new RuntimeException("Unknown mode in quantize.");
    }
  }

  /**
   * Snaps the given SAMPLE position to the nearest QUANTIZATION position,
   * either below or above it.
   *
   * @param sample long
   * @return long
   */
  public long quantize(final long sample)
  {
    long qDown = this.quantizeDown(sample);
    long qUp = this.quantizeUp(sample);
    //Make sure qDown is within range
    if (qDown < 0)
    {

      // Once a negative floor is clamped to 0, a negative sample has a negative distance to qDown,
      // so 0 is returned whenever qUp is at or after the sample.
      qDown = 0;
    }

    // Ties go to qUp because the comparison is strict. For example, in mode 0 with level 1000,
    // sample 1250 gives 1000 and 2000 and returns 1000, while 1500 is equally distant from both
    // and returns 2000.
    if ( (sample - qDown) < (qUp - sample))
    {
      return qDown;
    }
    else
    {
      return qUp;
    }
  }

  public long quantizeUp(final long sample)
  {
    // The -1 is only an initial value; every case either assigns a position or throws.
    long returnSamplePosition = -1;
    switch (mode)
    {
      // Timecode
      case 2:
        int divisor;
        // Each timecode level zeroes the fields below its unit and then adds i units, so pass 0
        // tests the truncated position and each later pass the next unit boundary.
        switch (levels[mode])
        {
          case 1:
            int i = 0;
            while (true)
            {
              // The timecode is recomputed from the sample on every pass, so i is an offset from
              // the truncated position, not a running total.
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              // With tc.negative set the unit is subtracted instead of added; quantizeDown does
              // the reverse, keeping its search in the opposite direction.
              if (tc.negative)
              {
                tc.frames -= i;
              }
              else
              {
                tc.frames += i;
              }
              long returnSamplePos = timeMap.fromTimecode(tc);
              // The edited timecode is converted to samples, back to a timecode and to samples
              // again, and only that second result is compared and returned.
              Timecode qTC = timeMap.toTimecode(returnSamplePos, false);
              long qSample = timeMap.fromTimecode(qTC);
              // The first candidate at or after the sample ends the search; the loop has no other
              // exit.
              if (qSample >= sample)
              {
                returnSamplePosition = qSample;
                break;
              }
              i++;
            }
            break;
          case 2:
            i = 0;
            while (true)
            {
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              tc.frames = 0;
              if (tc.negative)
              {
                tc.seconds -= i;
              }
              else
              {
                tc.seconds += i;
              }
              long returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              long qSample = timeMap.fromTimecode(qTC);
              if (qSample >= sample)
              {
                returnSamplePosition = qSample;
                break;
              }
              i++;
            }
            break;
          case 3:
            i = 0;
            while (true)
            {
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              tc.frames = 0;
              tc.seconds = 0;
              if (tc.negative)
              {
                tc.minutes -= i;
              }
              else
              {
                tc.minutes += i;
              }
              long returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              long qSample = timeMap.fromTimecode(qTC);
              if (qSample >= sample)
              {
                returnSamplePosition = qSample;
                break;
              }
              i++;
            }
            break;
          case 4:
            i = 0;
            while (true)
            {
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              tc.frames = 0;
              tc.seconds = 0;
              tc.minutes = 0;
              if (tc.negative)
              {
                tc.hours -= i;
              }
              else
              {
                tc.hours += i;
              }
              long returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              long qSample = timeMap.fromTimecode(qTC);
              if (qSample >= sample)
              {
                returnSamplePosition = qSample;
                break;
              }
              i++;
            }
            break;
          default:
            throw new RuntimeException(
                "WARNING: unknown quantize levels (TC: " + levels[mode] + ")");
        }
        break;
      // Bars and beats
      case 1:
        //Divisor is ticks
        switch (levels[mode])
        {
          case 1:
            // At the finest level the tick read from toBarsBeats is used as is; if it maps before
            // the sample, the next tick is returned without a further check.
            SamplePosition sp = timeMap.toBarsBeats(sample, false, true);
            long returnSample = timeMap.fromBarsBeats(sp, false);
            if (returnSample >= sample)
            {
              returnSamplePosition = returnSample;
              break;
            }
            sp.tick++;
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 2:
            // Levels 2 to 9 all follow this pattern and differ only in the tick divisor: 24, 12,
            // 6, 3, 32, 16, 8 and 96.
            divisor = 24;
            sp = timeMap.toBarsBeats(sample, false, true);
            int tick = sp.tick;
            // Rounds the tick up to a multiple of the divisor: tick 25 with divisor 24 gives
            // ceil(25/24.0) = 2, so 48, while tick 48 stays 48.
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            // The rounded tick can still map before the sample, so whole divisor steps are added
            // until it is at or after it.
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 3:
            divisor = 12;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 4:
            divisor = 6;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 5:
            divisor = 3;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 6:
            divisor = 32;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 7:
            divisor = 16;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 8:
            divisor = 8;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 9:
            divisor = 96;
            sp = timeMap.toBarsBeats(sample, false, true);
            tick = sp.tick;
            sp.tick = (int) Math.ceil( (double) tick / (double) divisor) *
                divisor;
            while (timeMap.fromBarsBeats(sp, false) < sample)
            {
              sp.tick += divisor;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          case 10: //Next Bar
            sp = timeMap.toBarsBeats(sample, false, true);

            if (sp == null) //does this happen when bbt conversion is out of
            // range??
            {
              // A null conversion leaves the sample unchanged.
              returnSamplePosition = sample;
              break;
            }

            // A position already at beat 0, tick 0 stays on its own bar; any other position moves
            // to the start of the next bar.
            if (sp.tick > 0 || sp.beat > 0)
            {
              sp.bar++;
              sp.tick = 0;
              sp.beat = 0;
            }

            // Further bars are added while the bar start still maps before the sample.
            while (sample > timeMap.fromBarsBeats(sp, false))
            {
              sp.bar++;
            }
            returnSamplePosition = timeMap.fromBarsBeats(sp, false);
            break;
          default:
            throw new RuntimeException(
                "WARNING: unknown quantize levels (Bars and Beats: " +
                levels[mode] + ")");
        }
        break;
      // Milliseconds
      case 0:
        // Mode 0 rounds the sample value itself up to a multiple of the level, without TimeMap.
        // For example, 1234 with level 100 gives ceil(12.34) = 13, so 1300, and -1234 gives -12,
        // so -1200.
        returnSamplePosition = (long) Math.ceil( (double) sample /
                                                levels[mode]) * levels[mode];
        break;
      // Seconds
      case 3:
        // Mode 3 treats the level as a grid in milliseconds over the time span given by TimeMap;
        // when that span maps back after the sample, build is lowered by one before rounding.
        VersionNumber vn = timeMap.toTimeSpan(sample, false);
        if (timeMap.fromTimeSpan(vn, false) > sample)
        {
          vn.build--;
        }
        // Flattens the span to signed milliseconds. For example, minutes 1, seconds 2, millis 345
        // with major 0 gives 62345. With a level of 1000, qMillis is 63000 and vn.build becomes
        // 345 + 655 = 1000. vn.build can therefore leave 0..999, and the loop below reads the
        // position back through fromTimeSpan.
        long millis = ( (vn.major * 60 + vn.minor) * 60 + vn.revision) * 1000 + vn.build;
        if (vn.negative)
        {
          millis = -millis;
        }
        long qMillis = (long) Math.ceil( (double) millis /
                                        levels[mode]) * levels[mode];
        if (vn.negative)
        {
          // For a negative span the magnitude runs the other way, so the adjustment is added. For
          // example, -62345 rounds up to -62000, and vn.build goes from 345 to 0, giving a
          // magnitude of 62000.
          vn.build = vn.build + (int) (millis - qMillis);
        }
        else
        {
          vn.build = vn.build - (int) (millis - qMillis);
        }

        // Each pass converts vn to samples and back, moves build by qIndex grid steps in the same
        // direction as the rounding above, and converts twice more; the first result at or after
        // the sample is returned.
        int qIndex = 0;
        while (true)
        {
          long returnSample = timeMap.fromTimeSpan(vn, false);
          VersionNumber qVN = timeMap.toTimeSpan(returnSample, false);
          if (qVN.negative)
          {
            qVN.build -= (levels[mode] * qIndex);
          }
          else
          {
            qVN.build += (levels[mode] * qIndex);
          }
          qVN = timeMap.toTimeSpan(timeMap.fromTimeSpan(qVN, false), false);
          long sample2 = timeMap.fromTimeSpan(qVN, false);

          if (sample2 >= sample)
          {

            returnSamplePosition = sample2;
            break;
          }
          qIndex++;
        }
        break;
      default:
        throw new RuntimeException("Unknown mode in quantize.");
    }
    return returnSamplePosition;
  }

  public long quantizeDown(final long sample)
  {
    // Unlike quantizeUp, an unknown timecode or bars/beats level does not throw here; it prints a
    // warning and returns the sample unchanged.
    long returnSample = -1;
    switch (mode)
    {
      // Timecode
      case 2:
        int divisor;
        switch (levels[mode])
        {
          case 1:
            int i = 0;
            while (true)
            {
              // Same search as quantizeUp with the unit taken away instead of added, stopping at
              // the first candidate at or before the sample. returnSample holds that candidate, so
              // the break leaves it set.
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              if (tc.negative)
              {
                tc.frames += i;
              }
              else
              {
                tc.frames -= i;
              }
              returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              returnSample = timeMap.fromTimecode(qTC);
              if (returnSample <= sample)
              {
                break;
              }
              i++;
            }
            break;
          case 2:
            i = 0;
            while (true)
            {
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              tc.frames = 0;
              if (tc.negative)
              {
                tc.seconds += i;
              }
              else
              {
                tc.seconds -= i;
              }
              returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              returnSample = timeMap.fromTimecode(qTC);
              if (returnSample <= sample)
              {
                break;
              }
              i++;
            }
            break;
          case 3:
            i = 0;
            while (true)
            {
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              tc.frames = 0;
              tc.seconds = 0;
              if (tc.negative)
              {
                tc.minutes += i;
              }
              else
              {
                tc.minutes -= i;
              }
              returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              returnSample = timeMap.fromTimecode(qTC);
              if (returnSample <= sample)
              {
                break;
              }
              i++;
            }
            break;
          case 4:
            i = 0;
            while (true)
            {
              Timecode tc = timeMap.toTimecode(sample, false);
              tc.subframes = 0;
              tc.frames = 0;
              tc.seconds = 0;
              tc.minutes = 0;
              if (tc.negative)
              {
                tc.hours += i;
              }
              else
              {
                tc.hours -= i;
              }

              returnSample = timeMap.fromTimecode(tc);
              Timecode qTC = timeMap.toTimecode(returnSample, false);
              returnSample = timeMap.fromTimecode(qTC);
              if (returnSample <= sample)
              {
                break;
              }
              i++;
            }
            break;
          default:
            System.out.println("UNKNOWN LEVEL IN QUANTIZE!");
            returnSample = sample;
            break;

        }
        break;
      // Bars and beats
      case 1:
        //Divisor is ticks
        switch (levels[mode])
        {
          case 1:
            divisor = 1;
            SamplePosition sp = timeMap.toBarsBeats(sample, false, true);
            // Floors the tick to a multiple of the divisor, which changes nothing with divisor 1;
            // for divisor 24 at tick 50, 50 % 24 is 2, giving 48.
            sp.tick -= sp.tick % divisor;
            // The floored position is converted to samples and back before its sample value is
            // read, so the comparison uses what TimeMap gives for the converted position.
            SamplePosition bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            // Step back one division at a time until at or before the sample
            while (returnSample > sample)
            {
              // Each step starts from the current result, not the original sample, so steps
              // accumulate: one divisor back from wherever the last candidate landed.
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 2:
            // Repeats level 1 with a divisor of 24; levels 3 to 9 do the same with 12, 6, 3, 32,
            // 16, 8 and 96.
            divisor = 24;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 3:
            divisor = 12;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 4:
            divisor = 6;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 5:
            divisor = 3;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 6:
            divisor = 32;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 7:
            divisor = 16;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 8:
            divisor = 8;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 9:
            divisor = 96;
            sp = timeMap.toBarsBeats(sample, false, true);
            sp.tick -= sp.tick % divisor;
            bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(sp, false),
                           false, true);
            returnSample = timeMap.fromBarsBeats(bt, false);
            while (returnSample > sample)
            {
              SamplePosition prev = timeMap.toBarsBeats(returnSample, false, true);
              prev.tick -= divisor;
              bt = timeMap.toBarsBeats(timeMap.fromBarsBeats(prev, false),
                           false, true);
              returnSample = timeMap.fromBarsBeats(bt, false);
            }
            break;
          case 10:
            sp = timeMap.toBarsBeats(sample, false, true);
            // Beat and tick are zeroed to reach the start of the bar. sp.bar then steps back
            // one while that start is still after the sample.
            sp.tick = 0;
            sp.beat = 0;
            returnSample = timeMap.fromBarsBeats(sp, false);
            while (returnSample > sample)
            {
              sp.bar -= 1;
              returnSample = timeMap.fromBarsBeats(sp, false);
            }
            break;
          default:
            // An unknown level prints a warning on standard output and applies no snapping.
            System.out.println("UNKNOWN LEVEL IN QUANTIZE!");
            returnSample = sample;
            break;
        }
        break;
      // Milliseconds
      case 0:
        // Floors instead of rounding up: 1234 with level 100 gives 1200, and -1234 gives
        // floor(-12.34) = -13, so -1300.
        returnSample = (long) Math.floor( (double) sample / (double) levels[mode]) *
            levels[mode];
        break;
      // Seconds
      case 3:
        // Mirrors the seconds branch of quantizeUp: build is raised by one when the span maps
        // before the sample, millis are floored to the grid, and the search steps build backward
        // by whole grid sizes.
        VersionNumber vn = timeMap.toTimeSpan(sample, false);
        if (timeMap.fromTimeSpan(vn, false) < sample)
        {
          vn.build++;
        }
        // For example, minutes 1, seconds 2 and build 345 with level 1000 give millis 62345 and
        // qMillis 62000, so build becomes 0.
        long millis = ( (vn.major * 60 + vn.minor) * 60 + vn.revision) * 1000 + vn.build;
        if (vn.negative)
        {
          millis = -millis;
        }
        long qMillis = (long) Math.floor( (double) millis /
                                         levels[mode]) * levels[mode];
        if (vn.negative)
        {
          // For a negative span, -62345 floors to -63000, and build goes from 345 to 1000, giving
          // a magnitude of 63000.
          vn.build = vn.build + (int) (millis - qMillis);
        }
        else
        {
          vn.build = vn.build - (int) (millis - qMillis);
        }
        int qIndex = 0;
        while (true)
        {
          long returnSample2 = timeMap.fromTimeSpan(vn, false);
          VersionNumber qVN = timeMap.toTimeSpan(returnSample2, false);
          if (qVN.negative)
          {
            // Grid steps are added for negative spans and subtracted otherwise, the reverse of
            // quantizeUp.
            qVN.build += (levels[mode] * qIndex);
          }
          else
          {
            qVN.build -= (levels[mode] * qIndex);
          }
          qVN = timeMap.toTimeSpan(timeMap.fromTimeSpan(qVN, false), false);
          returnSample = timeMap.fromTimeSpan(qVN, false);
          // returnSample keeps the accepted candidate when the loop breaks.
          if (returnSample <= sample)
          {
            break;
          }
          qIndex++;
        }
        break;
      default:
        // The message differs from the other branches, but the effect is the same RuntimeException
        // for modes outside 0 to 3.
        throw new RuntimeException("Unknown Time-base in Quantize.");
    }
    return returnSample;
  }
}
