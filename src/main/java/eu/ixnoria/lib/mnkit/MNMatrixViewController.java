package eu.ixnoria.lib.mnkit;

import android.os.Bundle;

import eu.ixnoria.lib.uikit.UIViewController;

/**
 * View controller that shows an MNMatrixView. The MNMatrixView can be
 * accessed through 'matrixView'
 */
public class MNMatrixViewController extends UIViewController {
    public MNMatrixView matrixView;

    /**
     * Creates the matrix view and adds it to the view
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is created after super.onCreate so that view exists. No data source is attached
        // here.
        matrixView = new MNMatrixView(this);
        view.addView(matrixView);
    }
} //public class MNMatrixViewController extends UIViewController
