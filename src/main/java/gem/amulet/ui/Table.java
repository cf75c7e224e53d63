package gem.amulet.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**Table acts as a container of table elements. It primarily positions
elements in the table into the correct place. The size of its dim
member should be set to the size of the screen. If the table doesn't
fill the screen, it stretches columns it has full discretion to
stretch.

@brief Table acts as a container of table elements. It primarily
positions elements in the table into the correct place.
*/
public class Table extends Vector<Object> {

    public Dimension dim = new Dimension();

    // Information about the size and position of objects
    private Vector<Integer> colWidths = new Vector<Integer>();
    private int colIndex = 0;
    private Vector<Integer> rowHeights = new Vector<Integer>();
    private int rowIndex = 0;
    private Vector<Integer> rowSpans = new Vector<Integer>();
    public Point origin = new Point();

    /** A constructor for the Table.
     *@param width the width of the table.
     *@param height the height of the table.
     */
    public Table(int width, int height) {
        dim.width = width;
        dim.height = height;
        origin.x = 0;
        origin.y = 0;
    }

    /** Position the table horizontally by changing the origin of the table.
     * @param x the x origin.
     */
    public void setX(int x) {
        origin.x = x;
    }

    /** Position the table vertically by changing the origin of the table.
     * @param y the y origin.
     */
    public void setY(int y) {
        origin.y = y;
    }

    /** Get the height of a cell or a span of rows within the table.
     * @param row the first row number.
     * @param span the number of rows to be counted, starting at row.
     * 1 would only get the height of the row.
     */
    public int getCellHeight(int row, int span) {
        int height = 0;
        for (int i = 0; i < span; i++)
            height += rowHeights.elementAt(row + i).intValue();
        return height;
    }

    /** Get the width of a cell or a span of columns within the table.
     * @param column the first column number.
     * @param span the number of columns to be counted, starting at column.
     * 1 would only get the width of the column.
     */
    public int getCellWidth(int column, int span) {
        int width = 0;
        for (int i = 0; i < span; i++)
            width += colWidths.elementAt(column + i).intValue();
        return width;
    }

    /** Create a new table cell.
     * @param params The table cell attributes.
     */
    public TableCell newCell(Hashtable<String, String> params) {
        TableCell tc;
        int cols, rows, i, width, height;
        // newRow advances rowIndex before the first cell, so the current row is rowIndex - 1.
        tc = new TableCell(params, dim, rowIndex - 1, colIndex);
        addElement(tc);
        cols = tc.getCols();
        rows = tc.getRows();
        width = tc.getWidth();
        height = tc.getHeight();
        // rowSpans holds, per column, how many more rows the cell placed there still covers. A
        // column is free once its entry reaches 0.
        for (i = 0; i < cols; i++) {
            int colWidth = 0;
            // Only a single-column cell fixes a column width. A spanning cell contributes 0, which
            // leaves the width for expand() to distribute.
            if (cols == 1) colWidth = width;
            // A column only ever grows to the widest single-column cell seen in it.
            if (colWidths.size() < colIndex + 1)
                colWidths.addElement(new Integer(colWidth));
            else if (colWidths.elementAt(colIndex).intValue() < colWidth)
                colWidths.setElementAt(new Integer(colWidth), colIndex);
            int span;
            if (rowSpans.size() < colIndex + 1) {
                rowSpans.addElement(new Integer(rows));
                colIndex++;
            } else {
                rowSpans.setElementAt(new Integer(rows), colIndex);
                // Skip over the columns still covered by row spans
                do {
                    if (rowSpans.size() < colIndex + 2) {
                        colIndex++;
                        span = 0;
                    } else {
                        colIndex++;
                        // A free column stays at 0, so a later row still finds it free.
                        span = Math.max(rowSpans.elementAt(colIndex).intValue() - 1, 0);
                        rowSpans.setElementAt(new Integer(span), colIndex);
                    }
                } while (span != 0);
            }
        }
        // As with widths, only a single-row cell fixes a height. A row-spanning cell records 0 for
        // every row it covers.
        int colHeight = 0;
        if (rows == 1)
            colHeight = height;
        for (i = 0; i < rows; i++) {
            // rowHeights is indexed from 0 while rowIndex counts from 1, hence the rowIndex - 1 +
            // i offsets below.
            if (rowHeights.size() < rowIndex + i)
                rowHeights.addElement(new Integer(colHeight));
            else if (rowHeights.elementAt(rowIndex - 1 + i).intValue() <
                     colHeight) {
                rowHeights.setElementAt(new Integer(colHeight),
                                        rowIndex - 1 + i);
            }
        }
        return tc;
    }

    /** Indicate that the next cell should start a new row.  Move down
     * and indicate that we are at the first column.
     */
    public void newRow() {
        int span;
        // Each new row starts at column 0, then skips any columns still held by cells spanning
        // down from earlier rows.
        colIndex = 0;
        rowIndex++;
        if (rowIndex > 1) { // No span compensation needed for the first row
            do {
                // Compensate for cell span
                span = rowSpans.elementAt(colIndex).intValue();
                rowSpans.setElementAt(new Integer(--span), colIndex);
                if (span != 0) {
                    colIndex++;
                    // Every column in this row is covered by spans, so the row gets no cells of
                    // its own. Move to the following row and give the skipped row a zero height.
                    if (rowSpans.size() < colIndex + 1) {
                        // End of line
                        colIndex = 0;
                        rowIndex++;
                        if (rowHeights.size() < rowIndex) {
                            rowHeights.addElement(new Integer(0));
                        }
                    }
                }
            } while (span != 0);
        }
    }

    public int numColumns() {
        return colWidths.size();
    }

    public int numRows() {
        return rowHeights.size();
    }

    /**
     * True once newRow has been called at least once, because cells can only be added after that.
     */
    public boolean gotRows() {
        if (rowIndex > 0) return true;
        else return false;
    }

    /** Set the width of the table in pixels.
     * @param width the width in pixels.
     */
    public void setWidth(int width) {
        dim.width = width;
    }

    /** Set the height of the table in pixels.
     * @param height the height in pixels.
     */
    public void setHeight(int height) {
        dim.height = height;
    }

    /** Expand column widths and row heights to fill the available space.
     * Throw an exception if the space is not available.
     */
    public void expand() throws Exception {
        int reserved = 0;
        int vacant = 0;

        // See how large the tables columns are, and if there is still space
        for (int i = 0; i < numColumns(); i++) {
            int k = colWidths.elementAt(i).intValue();
            reserved += k;
            if (k == 0) vacant++;
        }
        if (vacant != 0) {
            if (dim.width < reserved) {
                throw new Exception("Table not wide enough to fit all columns");
            } else {
                // Vacant columns share the leftover width equally. For example, with a width of
                // 300, 100 reserved and 2 vacant columns, each gets 100. Any remainder from the
                // integer division stays unused.
                reserved = (dim.width - reserved) / vacant;
                for (int i = 0; i < numColumns(); i++) {
                    int k = colWidths.elementAt(i).intValue();
                    if (k == 0)
                        colWidths.setElementAt(new Integer(reserved), i);
                }
            }
        } else if (reserved > dim.width) {
            throw new Exception
                    ("Sum of column widths exceeds table width: "
                     + reserved + ">" + dim.width);
        }

        // Now, let the cells find their heights
        Vector<Integer> knownHeights = (Vector<Integer>) rowHeights.clone();
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof TableCell) {
                TableCell cell = (TableCell) o;
                int row = cell.row;
                int col = cell.column;
                int cols = cell.columnSpan;
                // The cell's width must be set before computeHeight, because line wrapping inside
                // the cell depends on it.
                int width = getCellWidth(col, cols);
                // Absolutely placed cells don't have their widths reset
                if (!cell.isAbsolute())
                    cell.setWidth(width);

                // Find the height of the elements in the table
                int h = 0, kh = 0;
                int k = cell.computeHeight();
                // If only concerned about known heights
                if (cell.rowSpan == 1) {
                    // See if the table already has a given height
                    h = rowHeights.elementAt(row).intValue();
                    if (h == 0) {
                        kh = knownHeights.elementAt(row).intValue();
                        if (k > kh) {
                            knownHeights.setElementAt(new Integer(k), row);
                        }
                    }
                }
            }
        }

        // See how large the tables rows are, and if there is still space
        reserved = 0;
        vacant = 0;
        // Fixed rows count their fixed height and vacant rows count their measured height. Only
        // vacant rows are stretched.
        for (int i = 0; i < numRows(); i++) {
            int h = rowHeights.elementAt(i).intValue();
            int k = knownHeights.elementAt(i).intValue();
            reserved += k;
            if (h == 0) vacant++;
        }
        if (vacant != 0) {
            if (dim.height < reserved) {
                throw new Exception("Table not tall enough to fit all rows");
            } else {
                // Each vacant row keeps its measured height plus an equal share of the spare
                // height. For example, with a height of 200, 120 reserved and 2 vacant rows, each
                // gains 40.
                reserved = (dim.height - reserved) / vacant;
                for (int i = 0; i < numRows(); i++) {
                    int h = rowHeights.elementAt(i).intValue();
                    if (h == 0) {
                        int k = knownHeights.elementAt(i).intValue();
                        rowHeights.setElementAt(new Integer(k + reserved), i);
                    }
                }
            }
        } else if (reserved > dim.height) {
            throw new Exception
                    ("Sum of row heights exceeds table height: "
                     + reserved + ">" + dim.height);
        }
    }

    /** Set the origins of all the objects for display
     */
    public void objCoordinates() {
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof TableCell) {
                TableCell cell = (TableCell) o;
                // Absolutely placed cells don't have their origins reset
                if (!cell.isAbsolute()) {
                    int row = cell.row;
                    int col = cell.column;
                    int cols = cell.columnSpan;
                    int width = getCellWidth(col, cols);
                    cell.setWidth(width);
                    int rows = cell.rowSpan;
                    int height = getCellHeight(row, rows);
                    cell.setHeight(height);
                    // A cell's origin is the table origin plus the sizes of all columns to its
                    // left and all rows above it.
                    cell.origin.x = origin.x + getCellWidth(0, col);
                    cell.origin.y = origin.y + getCellHeight(0, row);
                }
                // Absolute cells keep their own origin and size, but their contents are still laid
                // out.
                cell.placeObjects();
            }
        }
    }

    public String debugString() {
        Object o;
        StringBuffer s = new StringBuffer();

        Enumeration e = elements();
        while (e.hasMoreElements()) {
            o = e.nextElement();
            if (o instanceof TableCell) {
                TableCell cell = (TableCell) o;
                s.append(cell.debugString());
            }
        }
        return s.toString();
    }

}
