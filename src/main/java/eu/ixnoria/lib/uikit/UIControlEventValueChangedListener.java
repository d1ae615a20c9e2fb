/*
 * A single-method callback that receives one int value.
 */
package eu.ixnoria.lib.uikit;

public interface UIControlEventValueChangedListener {
	public void valueChanged(int value);
}
