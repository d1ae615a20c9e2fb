/*
 * Holds control state bit flags: normal is 0, highlighted, disabled and selected are separate bits
 * that can be OR-ed, and wide masks are set aside for application and reserved use.
 */
package eu.ixnoria.lib.uikit;

public class UIControl {
	public static final int StateNormal		= 0;
	public static final int StateHighlighted= (1 << 0);
	public static final int StateDisabled	= (1 << 1);
	public static final int StateSelected	= (1 << 2);
	public static final int StateApplication= 0x00FF0000;
	public static final int StateReserved	= 0xFF000000;
	
	public interface EventValueChangedListener {
		public void valueChanged();
	}
	
}
