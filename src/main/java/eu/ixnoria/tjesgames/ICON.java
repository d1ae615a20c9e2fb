/*
 * Integer constants for icon ids, used wherever an icon is chosen by number. PROFILE and USER
 * share one value, so code that compares ids cannot tell those two apart.
 */
package eu.ixnoria.tjesgames;

public class ICON {

	public static final int ADD=0x7f020036;

	public static final int ROTATE=0x7f02003f;

	public static final int CLOCK=0x7f020038;

	public static final int CUT=0x7f020032;

	public static final int CHAT=0x7f020030;

	public static final int ATTENTION=0x7f020039;

	public static final int FRIENDS=0x7f020035;

	public static final int BOARD=0x7f020042;

	public static final int ENGINE=0x7f020026;

	public static final int ONLINE=0x7f020043;

	public static final int USER=0x7f020037;

	public static final int USERS=0x7f020034;

	public static final int CLEAR=0x7f020060;

	public static final int HINT=0x7f02002f;
	public static final int PROFILE=0x7f020037;

	public static final int FORWARD=0x7f02005c;
	public static final int FORWARD_ALL=0x7f02005f;
	public static final int BACKWARD=0x7f02005d;
	public static final int BACKWARD_ALL=0x7f02005e;
	public static final int EDIT=0x7f020033;
	public static final int HOME=0x7f020062;

}
