package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridView;

import eu.ixnoria.lib.coregraphics.CGRect;

/**
 *
 * Class that is an Android GridView for iOS-styled collection views.
 */
public class MNMatrixView extends GridView {

    public int tag = 0;
    public CGRect frame;

    public MNMatrixViewDataSource dataSource;
    public MNMatrixViewDelegate delegate;

    /**
     * Constructor
     * @param context
     */
	public MNMatrixView(Context context) {

		super(context);

        setBackgroundColor(Color.WHITE);
        // The frame starts as a zero rect.
        frame = CGRect.Zero();
    } // public MNMatrixView(Context context)

    public void setDataSource(MNMatrixViewDataSource dataSource) {
        this.dataSource = dataSource;
        // The data source is the grid's adapter, and calling this again replaces it.
        super.setAdapter(this.dataSource);
    } //public void setDataSource(MNMatrixViewDataSource dataSource)

    public void setDelegate(MNMatrixViewDelegate delegate) {
        this.delegate = delegate;
        // The delegate is installed as the item click listener.
        super.setOnItemClickListener(this.delegate);
    } //public void setDelegate(MNMatrixViewDelegate delegate)

    public void reloadData() {
        // setDataSource must have run first; otherwise dataSource is null.
        dataSource.notifyDataSetChanged();
    } //public void reloadData()

} //public class MNMatrixView extends GridView
