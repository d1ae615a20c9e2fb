/*
 * Turns a tap on a flat grid position into a section and row, then passes it to
 * didSelectRowAtIndexPath. The matrix view's dataSource supplies an optional header for each
 * section and a cell count for each section, and these define the flat layout.
 */
package eu.ixnoria.lib.mnkit;

import android.view.View;
import android.widget.AdapterView;

import eu.ixnoria.lib.foundation.NSIndexPath;

/**
 * Maps a flat grid position to a section and row as UITableViewDelegate does; header taps are
 * ignored.
 */
public abstract class MNMatrixViewDelegate implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MNMatrixView matrixView = (MNMatrixView) parent;
        // Example: headers on sections 0 and 1 with cells [2, 3]. Position 4 loses 1 for header 0
        // and 2 for the cells, leaving 1; that loses 1 for header 1, leaving 0, which gives row 0
        // of section 1.
        for (int section = 0; ; ++section) {
            if (matrixView.dataSource.headers[section] != null) {
                if (position == 0) return;
                position -= 1;
            }
            if (position < matrixView.dataSource.cells[section]) {
                didSelectRowAtIndexPath(matrixView, view, NSIndexPath.indexPathForRow_inSection(position, section));
                return;
            }
            position -= matrixView.dataSource.cells[section];
        }
    }

    public abstract void didSelectRowAtIndexPath(MNMatrixView matrixView, View view, NSIndexPath indexPath);
}
