/*
 * A GridPane that lays out form rows, each with an optional label, optional icon columns, the
 * field widget and an optional help node on the following row under the field. A row counter
 * advances on every insert, so rows are only appended and never reused. The constructor sets
 * column constraints for the chosen column count. insert widens icon columns and adds any missing
 * constraints as cells are placed.
 */
package arc.gui.jfx.form;

import arc.gui.form.Form;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.InsetUtil;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class FormTable extends GridPane
{
    public static final Border SUBGROUP_BORDER = new Border(new BorderStroke(
            NiceColours.GREY_DDD, BorderStrokeStyle.SOLID, new CornerRadii(3),
            new BorderWidths(1)));
    
    public static final int DEFAULT_LABEL_COLUMN_WIDTH = 100;
    public static final int TOP_MARGIN_FOR_LABEL = 2;
    
    private Form.LabelAlign _la;
    /**
     * Column count given at construction; zero or less means no predefined constraints, and insert
     * then leaves icon column widths alone.
     */
    private int _nbCols;
    /**
     * Index of the next free row.
     */
    private int _nbRows;
    
    public FormTable(int nbCols)
    {
        this(nbCols, Form.LabelAlign.RIGHT);
    }
    
    public FormTable(int nbCols, Form.LabelAlign align)
    {
        _la = align;
        _nbCols = nbCols;
        // A single column gets one plain constraint. Any count above one gets five: a fixed
        // 100-pixel label column, three default columns and a last column that fills the width.
        if (nbCols > 0) {
            if (nbCols == 1) {
                addColumnDefn(0);
            } else {
                addColumnDefn(0, DEFAULT_LABEL_COLUMN_WIDTH);
                addColumnDefn(1);
                addColumnDefn(2);
                addColumnDefn(3);
                addColumnDefn(4, true);
            }
        }
        setVgap(10);
    }
    
    /**
     * A column that grows with the pane; fill decides whether children stretch to the column
     * width.
     */
    private void addColumnDefn(int i, boolean fill)
    {
        addColumn(i);
        ColumnConstraints c = new ColumnConstraints();
        getColumnConstraints().add(c);
        c.setFillWidth(fill);
        c.setHgrow(Priority.ALWAYS);
    }
    
    /**
     * Pins min, pref and max width to w and stops the column from growing, so the label width
     * stays fixed.
     */
    private void addColumnDefn(int i, double w)
    {
        addColumn(i);
        ColumnConstraints c = new ColumnConstraints(w, w, w);
        getColumnConstraints().add(c);
        c.setHgrow(Priority.NEVER);
    }
    
    private void addColumnDefn(int i) {
        addColumn(i);
        getColumnConstraints().add(new ColumnConstraints());
    }
    
    public void setIsSubgroup(boolean is)
    {
        if (is) setBorder(SUBGROUP_BORDER);
    }
    
    /**
     * With no constraints yet, creates a fixed label column; otherwise pins the min and max of
     * column 0 and leaves its preferred width unchanged.
     */
    public void setLabelColumnWidth(double w) {
        int s = getColumnConstraints().size();
        if (s == 0) {
            addColumnDefn(0, w);
            return;
        }
        ColumnConstraints col = getColumnConstraints().get(0);
        col.setMaxWidth(w);
        col.setMinWidth(w);
    }
    
    /**
     * Appends one row starting at column 0 and returns the index of the last row used. Example: a
     * label, one icon and a field with help, inserted on row 3, put the label at (0,3), the icon
     * at (1,3), the field at (2,3) and the help at (2,4), and the call returns 4.
     */
    public int insert(Label label,List<Node> icons, Node field, Node help, int spacing)
    {
        int nbCells = 0;
        double h = 0;
        if (label != null) {
            InsetUtil.setMarginTop(label, TOP_MARGIN_FOR_LABEL);            
            add(label, nbCells, _nbRows, 1, 1);
            nbCells++;
            double lh = label.getHeight();
            h = lh > h ? lh : h;
        }
        if (icons != null) {
            for(Node icon : icons) {
                double lh = icon.prefHeight(0);
                h = lh > h ? lh : h;
                add(icon, nbCells, _nbRows, 1, 1);
                if (_nbCols > 0) {
                    // Adds constraints until the icon's column exists, then widens that column to
                    // the icon width plus 2 pixels when it is narrower; for example, a 16-pixel
                    // icon pins its column to 18. Widths of 1 or less are ignored.
                    while (getColumnConstraints().size() <= nbCells) {
                        getColumnConstraints().add(new ColumnConstraints());
                    }
                    ColumnConstraints c = getColumnConstraints().get(nbCells);
                    double w = icon.prefWidth(0);
                    if (w > 1 && c.getPrefWidth() < (w+2)) {
                        c.setPrefWidth(w+2);
                        c.setMinWidth(w+2);
                        c.setMaxWidth(w+2);
                    }
                }
                nbCells++;
            }            
        }
        add(field, nbCells, _nbRows, 1, 1);
        if (help != null) {
            double lh = help.prefHeight(0);
            h = lh > h ? lh : h;
            // Help goes under the field in the same column and uses up an extra row.
            add(help, nbCells, ++_nbRows, 1, 1);
        }
        _nbRows++;
        
        List<ColumnConstraints> ccs = getColumnConstraints();
        int s = ccs.size();
        // When fewer constraints exist than needed, adds defaults up to and including the field's
        // column.
        if (s < nbCells) {
            ColumnConstraints cc = null;
            for (int i=s; i<=nbCells; i++) {
                cc = new ColumnConstraints();
                ccs.add(cc);
            }
        }                
        return _nbRows -1;
    }

    
    public void setColumnWidth(int col, double w)
    {
        // The column must already have a constraint; otherwise the list lookup throws.
        ColumnConstraints c = getColumnConstraints().get(col);
        c.setMaxWidth(w);
        c.setMinWidth(w);
    }
}
