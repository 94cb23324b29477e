/*
 * Edits and displays IsrcCode table cells. Both the renderer and the editor replace the cell's
 * IsrcCode with its formatted form for that row. The editor then loads that form into a
 * JFormattedTextField that takes its formatters from IsrcCode's mask factory.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public final class FormattedCellEditor extends DefaultCellEditor
{
    public FormattedCellEditor()
    {
        super(new JFormattedTextField(IsrcCode.isrcMaskFactory.getFormatter(null)));
        // DefaultCellEditor needs its component before fields can be set, so the field is read
        // back from getComponent.
        textField = (JFormattedTextField) this.getComponent();
        textField.setFormatterFactory(IsrcCode.isrcMaskFactory);
        // When focus is lost, text the formatter accepts is committed; any other text reverts to
        // the last valid value.
        textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    }
    
    public static TableCellRenderer createRenderer()
    {
        return new DefaultTableCellRenderer()
        {
            public final Component getTableCellRendererComponent(javax.swing.JTable table, 
                                                                 Object value, boolean isSelected, boolean hasFocus, 
                                                                 int row, int column)
            {
                // Null cells go to the default renderer unchanged; any other value must be an
                // IsrcCode, or the cast throws.
                if (value != null)
                    value = ((IsrcCode) value).getFormatted(row);
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };
    }
    
    public JFormattedTextField textField;
    public final java.awt.Component getTableCellEditorComponent(JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                int row,
                                                                int column)
    {
        // There is no null check here, unlike in the renderer, so every edited cell must hold an
        // IsrcCode.
        value = ((IsrcCode) value).getFormatted(row);
        textField.setValue(value);
        return textField;
    }
}


/* EOF */
