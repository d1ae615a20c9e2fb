/*
 * Holds a section and row pair for addressing table or collection items. Item is another name for
 * row: the item accessors and indexPathForItem_inSection read and write the same row field.
 */
package eu.ixnoria.lib.foundation;

public class NSIndexPath {
    private byte ____NSINDEXPATH_UITABLEVIEW____;
    
    private int section;
    private int row;
    
    /**
     * Takes the row first and the section second, the reverse of the stored order.
     */
    public static NSIndexPath indexPathForRow_inSection(int row, int section) {
        NSIndexPath indexPath = new NSIndexPath();
        indexPath.section = section;
        indexPath.row = row;
        return indexPath;
    }

    public static NSIndexPath indexPathForItem_inSection(int item, int section) {
        NSIndexPath indexPath = new NSIndexPath();
        indexPath.section = section;
        indexPath.row = item;
        return indexPath;
    }

    public int section() {
        return section;
    }
    
    public void setSection(int value) {
        section = value;
    }
    
    public int row() {
        return row;
    }
    
    public void setRow(int value) {
        row = value;
    }
    
    public int item() {
        return row;
    }
    
    public void setItem(int value) {
        row = value;
    }

}
