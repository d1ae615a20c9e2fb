package eu.ixnoria.tjesgames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import eu.ixnoria.tjesgamesfrysk.JNI;

@RunWith(RobolectricTestRunner.class)
public class DataScratchTest {
	@Test
	public void probe() throws Exception {
		MainViewController main = Robolectric.buildActivity(MainViewController.class).setup().get();
		int[] i = new int[1];
		JNI.ascii2move("32-28", i);
		System.out.println("PROBE idx=" + i[0] + " first=" + JNI.firstMove() + " last=" + JNI.lastMove() + " depth=" + JNI.ptrDepth(JNI.ourPtr()));
		GameController.sharedInstance().playMove(JNI.movelist(i[0]), false);
		System.out.println("PROBE depth=" + JNI.ptrDepth(JNI.ourPtr()) + " node=" + JNI.nodeStr(JNI.ptrNode(JNI.ourPtr())) + " game=" + JNI.ourGame() + " ptrgame=" + JNI.ptrGame(JNI.ourPtr()));
		String s = new String(GameController.sharedInstance().gameAsData().buffer);
		System.out.println("PROBE " + s);
	}
}
