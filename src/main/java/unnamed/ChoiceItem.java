/*
 * A label and int pair for select components: toString shows the label, while equality and hashing
 * use only the value, so items with equal values match even when their labels differ.
 */
package unnamed;

/**
 * Class producing labelled option for select component
 */
public final class ChoiceItem {  
  public String label;
  public int value;
       
  public ChoiceItem(String label,int value) { 
    this.label=label;
    this.value=value;
  } 
    
  public final String toString() {
    return label;
  }  
 
  public final boolean equals(Object ob) {
    if (! (ob instanceof ChoiceItem)) return false;
    if (((ChoiceItem) ob).value == value)
      return true;
    else
      return false;
  }

  public final int hashCode() {
    return value;
  }
}
