/*
 * Mutable insets for four edges, built only through Zero(), Make() or the copy constructor. The
 * copy constructor copies each float, so later edits to either object stay separate.
 */
package eu.ixnoria.lib.uikit;

public class UIEdgeInsets {
	public float top;
	public float left;
	public float bottom;
	public float right;
	
	private UIEdgeInsets(float top, float left, float bottom, float right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
	
	public UIEdgeInsets(UIEdgeInsets copy) {
    top = copy.top;
    left = copy.left;
    bottom = copy.bottom;
    right = copy.right;
	}
	
	static public UIEdgeInsets Zero() {
	  return new UIEdgeInsets(0, 0, 0, 0);
	}

	static public UIEdgeInsets Make(float top, float left, float bottom, float right) {
	  return new UIEdgeInsets(top, left, bottom, right);
	}
}
