/*
 * A three-entry combo box for choosing no dither, dither to 8 bits or dither to 16 bits. It is
 * preselected from the given flag and bit depth and made non-focusable.
 */
package unnamed;

public final class DitherSelector extends StyledComboBox { 
    
  public DitherSelector(
    DitherOption owner,int targetBits,boolean dither
  ) {
    super(new String[] {"No Dither", "Dither to 8 bits", "Dither to 16 bits"});
    // With dithering on, a target of 8 picks the 8-bit entry and any other count picks the 16-bit
    // one.
    if (dither) {
      if (targetBits == 8)
        setSelectedIndex(1);
      else
        setSelectedIndex(2);
    } else setSelectedIndex(0);
    setFocusable(false);
  }
  
  public final int getBits() {  
    // "No dither" and the 16-bit entry both report 16 bits; only the 8-bit entry reports 8.
    switch (getSelectedIndex()) {   
       case 0 : return 16;
       case 1 : return  8;
       default : return 16; 
    }
  }         
 
  public final boolean isDithered() {
    if (getSelectedIndex() > 0)
          return true;
    else  return false; 
  }
 
}
