/*
 * Checks that SetupBoardView.setup_FenPosition reads a four-field position string into the side to
 * move, the move number and the two-against-one count, building the view on a plain Robolectric
 * activity.
 */
package eu.ixnoria.tjesgames;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupFenScanTest {

    @Test
    public void fourFieldFenIsScannedIntoSideMoveNumberAndRule15Count() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SetupBoardView board = new SetupBoardView(a);
        // The two-against-one form has no fifth field.
        assertTrue(board.setup_FenPosition("W4/5/5/5/5/5/5/5/5/3bb b 23 3"));
        // The side letter b is stored as 1.
        assertEquals(1, board.setupSide);
        assertEquals(23, board.move_number);
        assertTrue(board.rule15);
        assertEquals(3, board.rule15num);
    }
}
