package cn.cerc.mis.excel.input;

/** Stand-in for the cn.cerc framework: a bad cell of an imported sheet, with its row and column. */
public class ColumnValidateException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int row;
    private final int col;

    /** row: the row number as the sheet shows it (from 1); col: the column index (from 0). */
    public ColumnValidateException(String message, int row, int col) {
        super(message);
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
