/*
 * A panel that edits a color with a hex text field and a chooser button, and paints its own
 * background in the current color. Typing, pressing Enter or choosing in the dialog sets the
 * color. It then passes an ActionEvent to each listener added through addColorListener.
 * Unparseable text falls back to gray.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel with a hex text field and a chooser button for editing a color.
 */

public final class ColorField extends LookPanel 
implements ActionListener,DocumentListener {
  public Color color;  
  public JTextField textField=null;
  public ColorButton chooseButton;
  
  public ColorField(String colorText) {
    super(new FlowLayout(FlowLayout.LEFT,5,0));
    this.color=parseColor(colorText,Color.GRAY);
    setupColor(color);
  }
  
  public final static Color parseColor(String colorText,Color defaultColor) { 
    Color color=null;
    try {
      // Color.decode accepts decimal, 0x and # forms. When it throws, the text is read as a system
      // property name by Color.getColor, and the default is used if no such color exists.
      color=Color.decode(colorText);   // throws # Format Exception
    } catch (NumberFormatException e) {
      color=Color.getColor(colorText,defaultColor);
    }
    return color;
  }
  
  public final static String toHex(Color color) {  
    // Each channel becomes two lowercase hex digits and alpha is dropped, e.g. (255,8,0) gives
    // "0xff0800".
    return "0x"
      + padHex(Integer.toHexString(color.getRed()))
      + padHex(Integer.toHexString(color.getGreen()))
      + padHex(Integer.toHexString(color.getBlue()));
  }
  
  public ColorField(Color color) {
    super(new FlowLayout(FlowLayout.LEFT,5,0));
    setupColor(color);
  }
  
  private void setupColor(Color color) {
    setLook(0);
    this.color=color;
    // getHexText(true) runs before textField is assigned, so this first fire skips reparsing and
    // only announces the given color.
    add(textField=new JTextField(getHexText(true),8)); 
    add(chooseButton=new ColorButton("Choose Color"));
    
    setBackground(color);
    chooseButton.addActionListener(this);
    textField.addActionListener(this);
    textField.getDocument().addDocumentListener(this);
  }
  
  public final void insertUpdate(DocumentEvent event) {  
    fireColorChanged();
  }

  public final void removeUpdate(DocumentEvent event) {  
    fireColorChanged();
  }

  public final void changedUpdate(DocumentEvent event) {
    fireColorChanged();
  }
  
  private void fireColorChanged() {
    if (textField != null) {
      // The text is reparsed on every edit, so partial input such as "0x1" is already taken as a
      // color.
      color=parseColor(textField.getText(),Color.GRAY);
      setBackground(color); 
    }
    ActionEvent actionEvent
     =new ActionEvent(ColorField.this,ActionEvent.ACTION_FIRST,color.toString());
    for (Iterator i=listeners.iterator();i.hasNext();) {  
      ActionListener listener=(ActionListener) i.next();
      listener.actionPerformed(actionEvent);
    }
  }
  
  private ListenerList listeners=new ListenerList();  

  public final void addColorListener(ActionListener listener) {
    listeners.add(listener);
  }
  
  public final void actionPerformed(ActionEvent event) {
    // The button's label doubles as its action command. Enter in the text field brings any other
    // command and just re-announces the parsed color.
    if (event.getActionCommand().equals("Choose Color")) {
      Color oldColor=this.color;
      this.color=JColorChooser.showDialog(this,"Pick a Color",this.color);
      // The dialog returns null on cancel, so the old color is kept.
      if (this.color == null) this.color=oldColor;
      setBackground(this.color);
      // Setting the text raises document events, which reparse it and notify listeners, so no
      // direct fire is needed.
      textField.setText(getHexText(false));
    } else {
      fireColorChanged();
    }
  }
  
  public final String getHexText(boolean notify) {
    if (notify) fireColorChanged();
    return toHex(color);
  }
  
  private static String padHex(String hex) {
    // Integer.toHexString gives one or two digits for 0 to 255, so "8" becomes "08".
    if (hex.length() == 2) return hex;
    else if (hex.length() == 0) return "00";
    else return "0" + hex;
  }
}
