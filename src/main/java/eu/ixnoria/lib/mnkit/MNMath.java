package eu.ixnoria.lib.mnkit;

public class MNMath {
    /**
     * Distributes <code>n</code> items evenly over at most <code>cols</code> columns.
     *
     * @param n
     *            Total number of elements
     * @param cols
     *            Maximum number of columns
     *
     * @return
     *        width: the number of columns used<br/>
     *        height: the number of rows per column
     */
    public static MNSize boxify_cols(int n, int cols) {

        int boxsize;

        if (cols == 0) {
            boxsize = 0;
        } else {
            boxsize = ((n + cols - 1) / cols);
        }

        if (boxsize != 0) {
            cols = ((n + boxsize - 1) / boxsize);
        } else {
            cols = 0;
        }

        MNSize size = new MNSize();

        size.width = cols;
        size.height = boxsize;

        return size;

    }
}
