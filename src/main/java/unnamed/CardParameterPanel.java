package unnamed;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/* . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . CardParameterPanel.java 
 * Panel combined with Parameter displaying an indexed content of sub components  
 */    

public final class CardParameterPanel 
extends LookPanel implements ParameterListener {
  public Parameter parameter;
  public int count;
  
  /**
   * Only automated parameters in mode 3 are accepted. Others are rejected at construction.
   */
  public CardParameterPanel(Component[] cards,Parameter parameter) { 
    super(new CardLayout());  
    this.parameter=parameter;
    if (parameter instanceof AutomatedParameter
      && 3 != 
          ((AutomatedParameter) parameter).flags
    )
      throw new RuntimeException("Automated Parameter not allowed."); 
    addCards(cards);     
    parameter.addListener(this);
  }  
 
  private void addCards(Component[] cards) {
    count=cards.length;
    for (int i=0;i < count;i++) 
      add(cards[i],""+i); 
    add(new JPanel(),"HIDE");   
    // Shows the initial card before listening for changes.
    parameterChanged(null);
  }     
 
  public final void parameterChanged(ParameterChangeEvent event) {
    // The value is read at position 0. Negative values and values of count or more show the blank card.
    int index=parameter.asInt(0L);
    String card="";
    if (index < count && index >= 0) 
      card=card+index;
    else
      card="HIDE";
    ((CardLayout) getLayout()).show(this,card); 
  } 
  
}
