package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/** Utility methods for a SpringLayout grid.
  */
public final class CompactGridLayout {

    //Return the constraints for the specified component.
    private static SpringLayout.Constraints getConstraintsAt(
                                                int row, int col,
                                                Container parent,
                                                int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        // Cells are taken in row-major order. The parent must hold at least rows*cols components,
        // or getComponent throws.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }

    /* Use a SpringLayout to lay out a container into a grid with the
     * specified number of rows and columns; each column is as wide as its
     * widest cell and each row as tall as its tallest cell.
     */
    public static void makeCompactGrid(Container parent,
                                       int rows, int cols,
                                       int initialX, int initialY,
                                       int xPad, int yPad) {
        SpringLayout layout;
        try {
            layout = (SpringLayout)parent.getLayout();
        } catch (ClassCastException exc) {
            // A parent without SpringLayout is reported and left untouched.
            System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
            return;
        }

        //Align all cells in each column and make them the same width.
        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            // Starting from 0, the max over the rows yields the widest cell in the column.
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width,
                                   getConstraintsAt(r, c, parent, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints =
                        getConstraintsAt(r, c, parent, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // Each column starts after the previous width plus xPad. With initialX 6, widths 50
            // and 80 and xPad 4, the columns start at 6 and 60, and x ends at 144.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        //Align all cells in each row and make them the same height.
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            // The same as for columns: each row takes the height of its tallest cell.
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height,
                                    getConstraintsAt(r, c, parent, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints =
                        getConstraintsAt(r, c, parent, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        //Set the parent's size.
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        // The parent's south and east edges follow the running y and x, so its size includes the
        // initial offsets and one trailing pad.
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }
}


/* EOF */
