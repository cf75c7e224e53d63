package gem.amulet.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

/**TableCell acts as a container of widgets. It primarily positions
widgets into their correct place. It also figures out its height (its
width is determined by the Table).

@brief TableCell acts as a container of widgets.
*/
public class TableCell extends Vector<Object> {

    /** The row in which the cell is found. */
    public int row;
    /** The column in which the cell is found. */
    public int column;
    /** The number of rows that the cell spans. */
    public int rowSpan;
    /** The number of columns that the cell spans. */
    public int columnSpan;

    /** The origin of the TableCell.
     * This value will be changed by the table when it determines where
     * each cell should be placed.
     */
    public Point origin = new Point();
    /** The dimension of the TableCell. 
     * This value will be changed by the table when it determines
     * the cell's slot in the matrix. */
    public Dimension dim = new Dimension();

    /** The total height of elements in the TableCell.
     * totalHeight will not be known until the widgets actually determine 
     * their size. It's initialized to 0 so it can accumulate values 
     * pertaining to elements in its slot.
     */
    private int totalHeight = 0;

    // Table cell alignment options
    private static final int alignCenter = 0;
    private static final int alignRight = 2;

    // Vertical alignment possibilities
    private static final int valign_top = 0;
    private static final int valign_middle = 1;
    private static final int valign_bottom = 2;

    // What we currently interpret the alignment to be.
    private String textAlignmentStr = "LEFT";
    // What vertical alignment do we currently use
    private int valign = valign_middle;
    // Is this cell absolutely positioned?
    private boolean isAbsolute = false;

    /** TableCell constructor. The TableCell records its geometry placement
     * in the table here.
     *@param params a Hashtable containing parameters. These are:
     * LEFT: the x offset of the cell.
     * TOP: the y offset of the cell.
     * WIDTH: the width of the enclosing cell within the table.
     * HEIGHT: the height of the enclosing cell within the table.
     * VALIGN: means vertical alignment of the
     *    minimum height. Options are "bottom", "top", and
     *    "middle"
     * NOWRAP: accepted but ignored.
     *@param tblDim the Dimension of the table element that the Cell is in.
     *@param row the row in the table where the Cell originates.
     *@param column the column in the table where the Cell originates.
     */
    public TableCell(Hashtable<String, String> params, Dimension tblDim, int row, int column) {

        int cols = 1;
        int rows = 1;
        int height = 0;
        int width = 0;

        // Spans default to 1. Non-numeric values make parseInt throw NumberFormatException.
        if (params.containsKey("COLSPAN")) {
            cols = Integer.parseInt(params.get("COLSPAN"));
        }
        if (params.containsKey("ROWSPAN")) {
            rows = Integer.parseInt(params.get("ROWSPAN"));
        }
        if (params.containsKey("HEIGHT")) {
            String h = new String(params.get("HEIGHT"));
            if (h.endsWith("%")) {
                // A percentage is taken of the table size passed in. For example, "50%" of a
                // height of 480 gives 240.
                height = Integer.parseInt(h.replace('%', ' ').trim());
                height = tblDim.height * height / 100;
            } else if (h.endsWith("px")) {
                // Only the digits before "px" are parsed, so "12px" gives 12.
                int px = h.indexOf("px");
                height = Integer.parseInt(h.substring(0, px));
            } else
                height = Integer.parseInt(h);
        }
        if (params.containsKey("WIDTH")) {
            String w = new String(params.get("WIDTH"));
            if (w.endsWith("%")) {
                width = Integer.parseInt(w.replace('%', ' ').trim());
                width = tblDim.width * width / 100;
            } else if (w.endsWith("px")) {
                int px = w.indexOf("px");
                width = Integer.parseInt(w.substring(0, px));
            } else
                width = Integer.parseInt(w);
        }
        if (params.containsKey("LEFT")) {
            String l = new String(params.get("LEFT"));
            if (l.endsWith("px")) {
                int px = l.indexOf("px");
                origin.x = Integer.parseInt(l.substring(0, px));
            } else
                origin.x = Integer.parseInt(l);
        }
        if (params.containsKey("TOP")) {
            String t = new String(params.get("TOP"));
            if (t.endsWith("px")) {
                int px = t.indexOf("px");
                origin.y = Integer.parseInt(t.substring(0, px));
            } else
                origin.y = Integer.parseInt(t);
        }
        if (params.containsKey("VALIGN")) {
            String v = new String(params.get("VALIGN"));
            if (v.equalsIgnoreCase("TOP")) valign = valign_top;
            else if (v.equalsIgnoreCase("MIDDLE")) valign = valign_middle;
            else if (v.equalsIgnoreCase("BOTTOM")) valign = valign_bottom;
            else valign = valign_middle;
        }
        if (params.containsKey("ALIGN")) {
            textAlignmentStr = params.get("ALIGN");
            setTextAlignment(params.get("ALIGN"));
        }
        // NOWRAP is accepted but has no effect
        params.containsKey("NOWRAP");
        // Either POSITION value marks the cell absolute and gives it zero spans. A zero-span cell
        // reserves no columns or rows in the table grid.
        if (params.containsKey("POSITION")) {
            String pos = new String(params.get("POSITION"));
            if (pos.equalsIgnoreCase("absolute")) {
                isAbsolute = true;
                rows = 0;
                cols = 0;
            } else {
                // relative
                isAbsolute = true;
                rows = 0;
                cols = 0;
            }
        } else isAbsolute = false;

        this.row = row;
        this.column = column;
        rowSpan = rows;
        columnSpan = cols;
        dim.width = width;
        dim.height = height;
    }

    public int getCols() {
        return columnSpan;
    }

    public int getRows() {
        return rowSpan;
    }

    public int getWidth() {
        return dim.width;
    }

    public int getHeight() {
        return dim.height;
    }

    public String getTextAlignmentStr() {
        return textAlignmentStr;
    }

    public void setWidth(int width) {
        dim.width = width;
    }

    public void setHeight(int height) {
        dim.height = height;
    }

    public void setTextAlignment(String i) {
    }

    /**
     * These are filled by computeHeight and read by placeObjects. lineWidths is indexed by line
     * number minus 1.
     */
    int lines = 1;
    int lineHeight = 0;
    Vector<Integer> lineWidths = new Vector<Integer>();

    /**
     * Relies on computeHeight having run first: it sets each widget's line number through setY,
     * and it fills lineWidths and totalHeight.
     */
    public void placeObjects() {
        widget ui;

        // Nothing to place in an empty cell
        if (isEmpty()) return;

        // Initial values for x and y
        int y;
        // Vertical alignment offsets the content block inside the cell. For example, with a height
        // of 100, content of 60 and middle alignment, the block starts 20 below the origin.
        if (valign == valign_top) y = origin.y;
        else if (valign == valign_bottom) y = origin.y + (dim.height - totalHeight);
        else y = origin.y + (dim.height - totalHeight) / 2;
        int x = origin.x;

        int layerX = x;

        // How tall will our line be?
        lineHeight = 0;
        // The initial line is 0.
        lines = 0;
        boolean backgroundImage = false;

        for (int i = 0; i < size(); i++) {
            ui = (widget) elementAt(i);
            if (ui.isDisplayable()) {
                // Is the picture a background picture?
                if (ui instanceof BitmapAmulet) {
                    BitmapAmulet bmp = (BitmapAmulet) ui;
                    backgroundImage = bmp.background();
                } else backgroundImage = false;
                // Time to change lines?
                if (ui.getY() > lines) {
                    // Don't increase the number of lines for a bg pic,
                    // or else there may be a blank line.
                    if (!backgroundImage) lines = ui.getY();
                    y += lineHeight;
                    lineHeight = 0;

                    // Do we need to center with line widths?
                    int txa = ui.getTextAlignment();
                    if (ui instanceof HorizLineAmulet) {
                        // Override default with specific horizontal line
                        // alignment
                        HorizLineAmulet hui = (HorizLineAmulet) ui;
                        if (hui.getAlign() != -1) txa = hui.getAlign();
                    }
                    // Centred and right-aligned lines are shifted using the line width recorded by
                    // computeHeight.
                    if (lines > 0 && txa == alignCenter) {
                        x = origin.x + (dim.width - lineWidths.elementAt(lines - 1).intValue()) / 2;
                    } else if (lines > 0 && txa == alignRight) {
                        x = origin.x + dim.width - lineWidths.elementAt(lines - 1).intValue();
                    } else
                        x = origin.x;
                }

                // Set x and y here
                if (backgroundImage) {
                    // A background picture is pinned to the cell origin and does not advance x or
                    // the line height.
                    ui.setX(origin.x);
                    ui.setY(origin.y);
                } else {
                    // Not a background picture
                    if (ui.isLayered()) ui.setX(layerX);
                    else {
                        ui.setX(x);
                        // Remember this x for adding in layered elements
                        layerX = x;
                        x += ui.getDimension().width;
                    }
                    ui.setY(y);
                    if (ui.getDimension().height > lineHeight) {
                        lineHeight = ui.getDimension().height;
                    }
                }
            }
        }

    }

    /**
     * Assigns each displayable widget a line number (from 1) through setY. Wrapping uses the cell
     * width, so that width must already be set.
     */
    public int computeHeight() {
        widget ui;

        boolean newLine = true;
        int lineWidth = 0;
        lines = 1;
        lineHeight = 0;

        for (int i = 0; i < size(); i++) {
            ui = (widget) elementAt(i);
            if (ui.isDisplayable()) {
                if (ui instanceof SpacerAmulet) {
                    // A spacer with negative width acts like a full-width rule: it closes the
                    // current line and is stretched to the cell width.
                    if (ui.getDimension().width < 0) {
                        if (lineWidth > 0) lines += 1;
                        lineWidths.addElement(new Integer(dim.width));
                        ui.setY(lines++);
                        lineWidth = 0;
                        totalHeight += (lineHeight + ui.getDimension().height);
                        lineHeight = 0;
                        // Make the line go the full lineWidth
                        ui.setDimension(new Dimension(dim.width, ui.getDimension().height));
                        newLine = true;
                    } else {
                        if (newLine) lineWidths.addElement(new Integer(lineWidth));
                        lineWidth += ui.getDimension().width;
                        // Once a widget overflows the cell width it starts a new line holding only
                        // that widget. The height of the finished line is added to the total.
                        if (lineWidth > dim.width) {
                            lines++;
                            lineWidth = ui.getDimension().width;
                            totalHeight += lineHeight;
                            lineHeight = 0;
                            // Remember the end of the old line in case we center...
                            lineWidths.addElement(new Integer(lineWidth));
                        }
                        if (ui.getDimension().height > lineHeight)
                            lineHeight = ui.getDimension().height;
                        // Remember the size of this line
                        lineWidths.setElementAt(new Integer(lineWidth), lines - 1);
                        ui.setY(lines);
                        newLine = false;
                    }
                } else if (ui instanceof lineBreak) {
                    if (newLine) lineWidths.addElement(new Integer(lineWidth));
                    // A break on an empty line still adds its own height, so a blank line takes up
                    // space.
                    if (lineWidth > 0) {
                        if (ui.getDimension().height > lineHeight)
                            lineHeight = ui.getDimension().height;
                        totalHeight += lineHeight;
                    } else {
                        // On a blank line, the line break's own height is used
                        totalHeight += ui.getDimension().height;
                    }
                    ui.setY(lines++);
                    lineHeight = 0;
                    lineWidth = 0;
                    lineWidths.addElement(new Integer(lineWidth));
                    newLine = false;
                } else if (ui.isLayered()) {
                    // Do "nothing" really
                    ui.setY(lines);
                    newLine = false;
                } else if (ui instanceof HorizLineAmulet) {
                    if (newLine) lineWidths.addElement(new Integer(lineWidth));
                    // Make the line go the full lineWidth
                    lines++;
                    ui.setDimension(new Dimension(dim.width, ui.getDimension().height));
                    lineWidths.addElement(new Integer(ui.getDimension().width));
                    ui.setY(lines++);
                    lineWidth = 0;
                    totalHeight += (lineHeight + ui.getDimension().height);
                    lineHeight = 0;
                    newLine = true;
                } else {
                    if (newLine) lineWidths.addElement(new Integer(lineWidth));
                    lineWidth += ui.getDimension().width;
                    if (lineWidth > dim.width) {
                        lines++;
                        lineWidth = ui.getDimension().width;
                        totalHeight += lineHeight;
                        lineHeight = 0;
                        // Remember the end of the old line in case we center...
                        lineWidths.addElement(new Integer(lineWidth));
                    }
                    if (ui.getDimension().height > lineHeight)
                        lineHeight = ui.getDimension().height;
                    // Remember the size of this line
                    lineWidths.setElementAt(new Integer(lineWidth), lines - 1);
                    ui.setY(lines);
                    newLine = false;
                }
            }
        }
        // Adds the height of the last line, which no break has closed.
        totalHeight += lineHeight;

        return totalHeight;
    }

    public boolean isAbsolute() {
        return isAbsolute;
    }

    public String debugString() {
        StringBuffer s = new StringBuffer();
        s.append("amulet.ui.TableCell[r=" + String.valueOf(row) +
                 ",c=" + String.valueOf(column) + ",");
        s.append("rs=" + String.valueOf(rowSpan) +
                 ",cs=" + String.valueOf(columnSpan) + ",");
        s.append("x=" + String.valueOf(origin.x) +
                 ",y=" + String.valueOf(origin.y) + ",");
        s.append("w=" + String.valueOf(dim.width) +
                 ",h=" + String.valueOf(dim.height) + ",");
        s.append(String.valueOf(totalHeight));
        s.append("]\n");
        return s.toString();
    }
}
