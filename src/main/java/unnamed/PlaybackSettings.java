/*
 * Keeps the pre-roll, post-roll and end-of-session post-roll settings, plus the spacebar mode, in
 * DoubleParameter fields. Their integer values index the name arrays declared here or
 * OffsetField.baseNames. A single mode index from 0 to 5, matching prePostRollNames, decides how
 * getPlaybackStart, getPostRollEnd and getEndOfSessionEnd stretch a selection; the type fields are
 * not consulted there. loadFromElement reads the current XML keys and, if reading them throws,
 * resets and reads the older post-roll keys instead, while toElement writes both sets. createPanel
 * builds an editor that works on copies of the type and base parameters and writes everything back
 * when updateLayout is called.
 */
package unnamed;

import java.awt.GridLayout;
import java.util.NoSuchElementException;

import org.jdom.Element;

import ralbedor.Wavelette;

/**Parameters for Pre/Post Roll, etc.
 */
public final class PlaybackSettings {
  /**
   * Indices match preRollType values: 0 None, 1 Exact.
   */
  public static final String[] preRollTypeNames = {
      "None",
      "Exact"
  };

  /**
   * Indices match the values of both postRollType and endOfSessionPostRollType. toElement writes
   * these names and loadFromElement looks them up.
   */
  public static final String[] postRollTypeNames = {
      "None",
      "Exact",
      "Inf"
  };

  /**
   * Combo-box labels for the pre-roll type, in the same index order as preRollTypeNames. The
   * editor treats index 1 as custom.
   */
  public static final String[] preRollEnableNames = {
      "None",
      "Enable Pre-Roll"
  };

  /**
   * Combo-box labels for both post-roll types. Index 2 (infinite) does not enable the amount
   * editor, since only index 1 counts as custom.
   */
  public static final String[] postRollEnableNames = {
      "None",
      "Custom Post-Roll",
      "Infinite Post-Roll"
  };

  /**
   * Position is the mode index 0–5 that every switch below reads. The mode is saved and loaded by
   * these names, so their order must stay in step with the switch cases.
   */
  public static final String[] prePostRollNames = {
      "No Pre/Post-Roll",
      "Pre-Roll Only",
      "Pre-Roll",
      "Post-Roll Only",
      "Post-Roll",
      "Pre- and Post-Roll"
  };

  public static final String[] prePostRollLabels = {
      "No Pre/Post-Roll",
      "Pre-Roll Only",
      "Pre-Roll",
      "Post-Roll Only",
      "Post-Roll",
      "Pre- and Post-Roll"
  };
  public DoubleParameter prePostRollMode = new DoubleParameter(false);

  private DoubleParameter preRollType = new DoubleParameter(0.0);
  private DoubleParameter preRollAmount = new DoubleParameter(0.0);
  /**
   * Base values are indices into OffsetField.baseNames. 3 is the default, and resetDefaults
   * restores it.
   */
  private DoubleParameter preRollBase = new DoubleParameter(3.0);
  private DoubleParameter postRollType = new DoubleParameter(0.0);
  private DoubleParameter postRollAmount = new DoubleParameter(0.0);
  private DoubleParameter postRollBase = new DoubleParameter(3.0);
  private DoubleParameter endOfSessionPostRollType = new DoubleParameter(0.0);

  private DoubleParameter endOfSessionPostRollAmount = new DoubleParameter(0.0);
  private DoubleParameter endOfSessionPostRollBase = new DoubleParameter(3.0);

  /**
   * Indices into spacebarModeNames, stored in spacebarMode.
   */
  public static int SPACEBAR_STOP = 0;
  public static int SPACEBAR_PAUSE = 1;
  public static final String[] spacebarModeNames = {
      "SpaceBarStop",
      "SpaceBarPause"
  };
  public DoubleParameter spacebarMode = new DoubleParameter(PlaybackSettings.SPACEBAR_PAUSE);

  private final TimeMap timeMap;

  public PlaybackSettings(TimeMap timeMap) {
    this.timeMap = timeMap;
  }
  /**
   * Shares the TimeMap reference and copies every parameter value from parent.
   */
  public PlaybackSettings(PlaybackSettings parent) {
    timeMap = parent.timeMap;
    prePostRollMode.copyFrom(parent.prePostRollMode);
    postRollType.copyFrom(parent.postRollType);
    postRollAmount.copyFrom(parent.postRollAmount);
    postRollBase.copyFrom(parent.postRollBase);
    preRollType.copyFrom(parent.preRollType);
    preRollAmount.copyFrom(parent.preRollAmount);
    preRollBase.copyFrom(parent.preRollBase);
    endOfSessionPostRollType.copyFrom(parent.endOfSessionPostRollType);
    endOfSessionPostRollAmount.copyFrom(parent.endOfSessionPostRollAmount);
    endOfSessionPostRollBase.copyFrom(parent.endOfSessionPostRollBase);
    spacebarMode.copyFrom(parent.spacebarMode);
  }
  /**
   * Must match the field initializers, because loadFromElement relies on this for a full reset.
   */
  private void resetDefaults() {
    prePostRollMode.setIndex(0);
    preRollType.setIndex(0);
    preRollAmount.setIndex(0);
    preRollBase.setIndex(3);
    postRollType.setIndex(0);
    postRollAmount.setIndex(0);
    postRollBase.setIndex(3);
    endOfSessionPostRollType.setIndex(0);
    endOfSessionPostRollAmount.setIndex(0);
    endOfSessionPostRollBase.setIndex(3);
    spacebarMode.setIndex(SPACEBAR_PAUSE);
  }
  /**
   * Switches to mode 5 with both types set to Exact. The end-of-session amount takes the same
   * value as the post-roll amount, and the bases keep their current values.
   */
  public final void setRollAmounts(long preRollAmount, long postRollAmount) {
    prePostRollMode.setIndex(5);
    preRollType.setIndex(1);
    this.preRollAmount.setLong(preRollAmount);
    postRollType.setIndex(1);
    this.postRollAmount.setLong(postRollAmount);
    endOfSessionPostRollType.setIndex(1);
    endOfSessionPostRollAmount.setLong(postRollAmount);
  }
  //Pre-Roll Calculations
  public final long getPlaybackStart(long selectionBegin, long selectionEnd) {
    // With selection 1000–2000 and pre-roll 200, modes 1, 2 and 5 start at 800 and modes 0 and 4
    // at 1000. Mode 3 starts at the selection end, 2000. Any mode outside 0–5 falls through to the
    // exception.
    switch (prePostRollMode.getInt(0)) {
      case 0:
        return selectionBegin;
      case 1:
        return selectionBegin - preRollAmount.getLong(0);
      case 2:
        return selectionBegin - preRollAmount.getLong(0);
      case 3:
        return selectionEnd;
      case 4:
        return selectionBegin;
      case 5:
        return selectionBegin - preRollAmount.getLong(0);
    }
    throw new RuntimeException("Unknown Pre/Post Roll Type");
  }
  public final int getPostRollType() {
    return postRollType.getInt(0);
  }
  public final long getPostRollEnd(long selectionBegin, long selectionEnd) {
    // With post-roll 300 and selection 1000–2000, modes 3, 4 and 5 end at 2300 and modes 0 and 2
    // at 2000. Mode 1 ends at the selection begin, so pre-roll-only plays 800–1000.
    switch (prePostRollMode.getInt(0)) {
      case 0:
        return selectionEnd;
      case 1:
        return selectionBegin;
      case 2:
        return selectionEnd;
      case 3:
        return selectionEnd + postRollAmount.getLong(0);
      case 4:
        return selectionEnd + postRollAmount.getLong(0);
      case 5:
        return selectionEnd + postRollAmount.getLong(0);
    }
    throw new RuntimeException("Unknown Pre/Post Roll Type");
  }
  public final boolean isPreRollCompatible() {
    // False only for modes 1 and 3, whose ranges from the methods above lie before or after the
    // selection rather than covering it.
    switch (prePostRollMode.getInt(0)) {
      case 0:
        return true;
      case 1:
        return false;
      case 2:
        return true;
      case 3:
        return false;
      case 4:
        return true;
      case 5:
        return true;
    }
    throw new RuntimeException("Unknown Pre/Post Roll Type");
  }
  public final boolean hasPostRoll() {
    // True for modes 3, 4 and 5, exactly the modes where getPostRollEnd adds the post-roll amount.
    switch (prePostRollMode.getInt(0)) {
      case 0:
        return false;
      case 1:
        return false;
      case 2:
        return false;
      case 3:
        return true;
      case 4:
        return true;
      case 5:
        return true;
    }
    throw new RuntimeException("Unknown Pre/Post Roll Type");
  }
  public final int getEndOfSessionPostRollType() {
    return endOfSessionPostRollType.getInt(0);
  }
  public final long getEndOfSessionEnd(long selectionBegin, long selectionEnd) {
    // Uses the same table as getPostRollEnd, but adds the end-of-session amount instead of the
    // regular post-roll amount.
    switch (prePostRollMode.getInt(0)) {
      case 0:
        return selectionEnd;
      case 1:
        return selectionBegin;
      case 2:
        return selectionEnd;
      case 3:
        return selectionEnd + endOfSessionPostRollAmount.getLong(0);
      case 4:
        return selectionEnd + endOfSessionPostRollAmount.getLong(0);
      case 5:
        return selectionEnd + endOfSessionPostRollAmount.getLong(0);
    }
    throw new RuntimeException("Unknown Pre/Post Roll Type");
  }

  /** try to set metadata settings from XML.
    If the current keys are missing or malformed, defaults are restored
    and the legacy post-roll keys are read instead.
    @throws UserError
  */
  public final void loadFromElement(Element metadata) throws UserError {
    // Settings nested in a PlaybackSettings child element
    if (metadata.getChild("PlaybackSettings") != null) {
      //if metadata has a "PlaybackSettings" element nested,
      //try to load that instead
      loadFromElement(metadata.getChild("PlaybackSettings"));
      // A nested child is loaded in place of this element, and nothing else here is read.
      return;
    } else {

      // Every field is reset first, so an element with another name leaves only defaults.
      resetDefaults();

      if (!metadata.getName().equals("PlaybackSettings")) {
        return;
      }

    }

    String spMode;
    // This read sits outside the try below, so any exception from setByName here reaches the
    // caller.
    if ((spMode = metadata.getChildText("SpacebarMode")) != null) {
      spacebarMode.setByName(spacebarModeNames, spMode);
    }

    /**Tracks how much loading worked.
      Attempt to read this element as if it is not legacy,
      but if that fails, load as if it is legacy.
    */
    boolean loadingNonLegacy = false;
    try {
      // The mode starts at 0, becomes 5 if EnablePrePostRoll is present, and is then replaced by
      // the named PrePostRollType. A NoSuchElementException from that lookup is ignored and the
      // mode set above is kept. A missing PrePostRollType child makes getText throw
      // NullPointerException, which the outer catch turns into the legacy path.
      prePostRollMode.setIndex(0);
      if (metadata.getChild("EnablePrePostRoll") != null) {
        prePostRollMode.setIndex(5);
      }
      try {
        prePostRollMode.setByName(prePostRollNames, metadata.getChild("PrePostRollType").getText());
      } catch (NoSuchElementException o) {
        //no pre/post roll type defined
      }
      // Any NoSuchElementException, NullPointerException or NumberFormatException from these reads
      // leaves the block before loadingNonLegacy is set. Other exception types reach the caller.
      preRollAmount.setString(metadata.getChildText("PlaybackPreRollAmount"));
      preRollType.setByName(preRollTypeNames, metadata.getChildText("PlaybackPreRollType"));
      preRollBase.setIndex(OffsetField.baseIndexOf(metadata.getChildText("PlaybackPreRollBase")));

      postRollAmount.setString(metadata.getChildText("PlaybackPostRollAmount"));
      postRollType.setByName(postRollTypeNames, metadata.getChildText("PlaybackPostRollType"));
      postRollBase.setIndex(OffsetField.baseIndexOf(metadata.getChildText("PlaybackPostRollBase")));

      endOfSessionPostRollAmount.setString(metadata.getChildText("EndOfSessionPostRollAmount"));
      endOfSessionPostRollType.setByName(postRollTypeNames, metadata.getChildText("EndOfSessionPostRollType"));
      endOfSessionPostRollBase.setIndex(OffsetField.baseIndexOf(metadata.getChildText("EndOfSessionPostRollBase")));

      loadingNonLegacy = true;
    } catch (NoSuchElementException e) {
      System.out.println("Error reading Playback Element: No Such Element: "+e.getMessage());
    } catch (NullPointerException e) {
      System.out.println("Error reading Playback Element: Null Pointer: "+e.getMessage());
    } catch (NumberFormatException e) {
      System.out.println("Error reading Playback Element: Number Format: "+e.getMessage());
    }

    if (!loadingNonLegacy) {
      // Clears whatever the failed block had already assigned. This also returns spacebarMode to
      // pause, so the legacy path takes only the end-of-session post-roll amount, type and base
      // from the element.
      resetDefaults();
      try {
        endOfSessionPostRollAmount.setString(metadata.getChildText("PostRollAmount"));
        endOfSessionPostRollType.setByName(postRollTypeNames, metadata.getChildText("PostRollType"));
      } catch (NoSuchElementException e) {
        System.out.println("Error reading Playback Element (Legacy): No Such Element: "+e.getMessage());
      } catch (NullPointerException e) {
        System.out.println("Error reading Playback Element (Legacy): Null Pointer: "+e.getMessage());
      } catch (NumberFormatException e) {
        System.out.println("Error reading Playback Element (Legacy): Number Format: "+e.getMessage());
      }
      // This sits outside the try, so an exception from baseIndexOf here reaches the caller.
      endOfSessionPostRollBase.setIndex(OffsetField.baseIndexOf(metadata.getChildText("PostRollBase")));
    }
  }
  public final Element toElement() {
    Element result = new Element("PlaybackSettings");

    // Parameter values index the name arrays directly, so a value outside an array's range throws
    // ArrayIndexOutOfBoundsException here.
    result.addContent(new Element("SpacebarMode").setText(spacebarModeNames[spacebarMode.getInt(0)]));

    result.addContent(new Element("PrePostRollType").setText(prePostRollNames[prePostRollMode.getInt(0)]));
    // EnablePrePostRoll is written only for mode 5. On load, the PrePostRollType name still
    // decides the mode.
    if (prePostRollMode.getInt(0) == 5) {
      result.addContent(new Element("EnablePrePostRoll"));
    }

    // Amounts are written as integers through getInt and read back with setString.
    result.addContent(new Element("PlaybackPreRollAmount").setText(Integer.toString(preRollAmount.getInt(0))));
    result.addContent(new Element("PlaybackPreRollType").setText(preRollTypeNames[preRollType.getInt(0)]));
    result.addContent(new Element("PlaybackPreRollBase").setText(OffsetField.baseNames[preRollBase.getInt(0)]));

    result.addContent(new Element("PlaybackPostRollAmount").setText(Integer.toString(postRollAmount.getInt(0))));
    result.addContent(new Element("PlaybackPostRollType").setText(postRollTypeNames[postRollType.getInt(0)]));
    result.addContent(new Element("PlaybackPostRollBase").setText(OffsetField.baseNames[postRollBase.getInt(0)]));

    result.addContent(new Element("EndOfSessionPostRollAmount").setText(Integer.toString(endOfSessionPostRollAmount.getInt(0))));
    result.addContent(new Element("EndOfSessionPostRollType").setText(postRollTypeNames[endOfSessionPostRollType.getInt(0)]));
    result.addContent(new Element("EndOfSessionPostRollBase").setText(OffsetField.baseNames[endOfSessionPostRollBase.getInt(0)]));

    // The legacy keys repeat the end-of-session values, matching what the legacy path of
    // loadFromElement reads into those same fields.
    result.addContent(new Element("PostRollAmount").setText(Integer.toString(endOfSessionPostRollAmount.getInt(0))));
    result.addContent(new Element("PostRollType").setText(postRollTypeNames[endOfSessionPostRollType.getInt(0)]));
    result.addContent(new Element("PostRollBase").setText(OffsetField.baseNames[endOfSessionPostRollBase.getInt(0)]));

    return result;
  }
  public final UpdatableLookPanel createPanel(ChangeNotifier changeDetector, int look) {
    //edit copies; they are written back in updateLayout()
    final DoubleParameter preRollType = new DoubleParameter(this.preRollType);
    final DoubleParameter postRollType = new DoubleParameter(this.postRollType);
    final DoubleParameter endOfSessionPostRollType = new DoubleParameter(this.endOfSessionPostRollType);
    final DoubleParameter preRollBase = new DoubleParameter(this.preRollBase);
    final DoubleParameter postRollBase = new DoubleParameter(this.postRollBase);
    final DoubleParameter endOfSessionPostRollBase = new DoubleParameter(this.endOfSessionPostRollBase);

    // Amounts are not copied as parameters. Each OffsetField starts from the current amount and
    // the base copy, and its amount is read back in updateLayout.
    final OffsetField[] editPanels = {
        new OffsetField(preRollAmount.getLong(0), preRollBase, timeMap, true, false),
        new OffsetField(postRollAmount.getLong(0), postRollBase, timeMap, true, false),
        new OffsetField(endOfSessionPostRollAmount.getLong(0), endOfSessionPostRollBase, timeMap, true, false)
    };
    final CardSwitchPanel[] unitChoosers =
        {
        new CardSwitchPanel(new ParameterComboBox2(OffsetField.baseNames, preRollBase)),
        new CardSwitchPanel(new ParameterComboBox2(OffsetField.baseNames, postRollBase)),
        new CardSwitchPanel(new ParameterComboBox2(OffsetField.baseNames, endOfSessionPostRollBase)),
        };
    final DoubleParameter typeParams[] = {
        preRollType,
        postRollType,
        endOfSessionPostRollType
    };
    final DoubleParameter baseParams[] = {
        preRollBase,
        postRollBase,
        endOfSessionPostRollBase
    };
    // Value 1 (Exact or Custom Post-Roll) activates the matching amount field and unit chooser.
    // Values 0 and 2 (infinite) deactivate them.
    final ParameterListener changeListener = new ParameterListener() {
      public final void parameterChanged(ParameterChangeEvent e) {
        Parameter source = e.source;
        boolean isCustom = (source.getInt(0) == 1);
        for (int i = 0; i < 3; i++) {
          // typeParams, editPanels and unitChoosers share an index: 0 pre-roll, 1 post-roll, 2 end
          // of session.
          if (source == typeParams[i]) {
            editPanels[i].setActive(isCustom);
            editPanels[i].revalidate();
            unitChoosers[i].showUserPanel(isCustom);
          }
        }
      }
    };
    UpdatableLookPanel result = new UpdatableLookPanel() {
      public ParameterListener listener = changeListener;

      {
        // Registers the shared listener on each type copy while the panel is being constructed.
        for (int i = 0; i < 3; i++) {
          typeParams[i].addListener(this.listener);
        }
      }

      public final void updateLayout() {
        // Writes back amount, base and type for each of the three settings, storing bases as
        // absolute values, then marks the session modified.
        getPreRollAmount(PlaybackSettings.this).setLong(editPanels[0].getAmount());
        getPreRollBase(PlaybackSettings.this).setLong(Math.abs(baseParams[0].getLong(0)));
        getPreRollType(PlaybackSettings.this).copyFrom(typeParams[0]);
        getPostRollAmount(PlaybackSettings.this).setLong(editPanels[1].getAmount());
        getPostRollBase(PlaybackSettings.this).setLong(Math.abs(baseParams[1].getLong(0)));
        getPostRollTypeOf(PlaybackSettings.this).copyFrom(typeParams[1]);
        getEndOfSessionPostRollAmount(PlaybackSettings.this).setLong(editPanels[2].getAmount());
        getEndOfSessionPostRollBase(PlaybackSettings.this).setLong(Math.abs(baseParams[2].getLong(0)));
        getEndOfSessionPostRollTypeOf(PlaybackSettings.this).copyFrom(typeParams[2]);
        Wavelette.session.markModified();
      }


    };
    // Six rows of two cells: for each setting, a label and its type combo, then its unit chooser
    // and amount field.
    result.setLayout(new GridLayout(6,2,0,3));
    result.add(new StyledLabel("Pre-Roll: ").setLook(look));
    result.add(new ParameterComboBox2(preRollEnableNames, preRollType));
    result.add(unitChoosers[0]);
    result.add(editPanels[0]);
    result.add(new StyledLabel("Post-Roll: ").setLook(look));
    result.add(new ParameterComboBox2(postRollEnableNames, postRollType));
    result.add(unitChoosers[1]);
    result.add(editPanels[1]);
    result.add(new StyledLabel("End of Session Post-Roll: ").setLook(look));
    result.add(new ParameterComboBox2(postRollEnableNames, endOfSessionPostRollType));
    result.add(unitChoosers[2]);
    result.add(editPanels[2]);

    // Fires the listener once per type, so the editors' active state matches the loaded types
    // before any user change.
    for (int i = 0; i < 3; i++) {
      typeParams[i].notifyListeners(0, 0, false);
    }

    // changeDetector is added only after those initial notifications, so it isn't told of them.
    // Later type, base and amount edits report to it.
    if (changeDetector != null) {
      for (int i = 0; i < 3; i++) {
        typeParams[i].addListener(changeDetector);
        baseParams[i].addListener(changeDetector);
        editPanels[i].setChangeNotifier(changeDetector);
      }
    }

    return result;
  }


  /**
   * Static accessors to the private parameters, which the panel's updateLayout uses to write back
   * edited values.
   */
  public static DoubleParameter getPreRollAmount(PlaybackSettings playbackSettings) {
    return playbackSettings.preRollAmount;
  }

  public static DoubleParameter getPreRollBase(PlaybackSettings playbackSettings) {
    return playbackSettings.preRollBase;
  }

  public static DoubleParameter getPreRollType(PlaybackSettings playbackSettings) {
    return playbackSettings.preRollType;
  }

  public static DoubleParameter getPostRollAmount(PlaybackSettings playbackSettings) {
    return playbackSettings.postRollAmount;
  }

  public static DoubleParameter getPostRollBase(PlaybackSettings playbackSettings) {
    return playbackSettings.postRollBase;
  }

  public static DoubleParameter getPostRollTypeOf(PlaybackSettings playbackSettings) {
    return playbackSettings.postRollType;
  }

  public static DoubleParameter getEndOfSessionPostRollAmount(PlaybackSettings playbackSettings) {
    return playbackSettings.endOfSessionPostRollAmount;
  }

  public static DoubleParameter getEndOfSessionPostRollBase(PlaybackSettings playbackSettings) {
    return playbackSettings.endOfSessionPostRollBase;
  }

  public static DoubleParameter getEndOfSessionPostRollTypeOf(PlaybackSettings playbackSettings) {
    return playbackSettings.endOfSessionPostRollType;
  }

}
