/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the swipe-menu list library,
 * which no package registry serves. A ListView in which a left swipe on a row slides the row
 * aside and shows the menu its creator fills; a tap on a menu item goes to the menu item click
 * listener, and any other tap while a menu is open only closes it. The adapter's rows are shown
 * as they are (no wrapping); the menu is drawn by the list beside the slid row.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true to keep the menu open. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnMenuStateChangeListener onMenuStateChangeListener;

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping, open, eating, menuTouch;
	private View row;
	private int rowPosition = INVALID_POSITION;
	private SwipeMenu menu;
	private int menuWidth;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
		onMenuStateChangeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			if (open) {
				// The whole gesture belongs to the open menu: a tap on an item, or a closing tap.
				menuTouch = inMenu(downX, downY);
				if (!menuTouch) smoothCloseMenu();
				eating = true;
				return true;
			}
			downPosition = pointToPosition((int) downX, (int) downY);
		} else if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (eating) {
			if (end) {
				eating = false;
				if (menuTouch && action == MotionEvent.ACTION_UP && inMenu(ev.getX(), ev.getY())) clickMenu(ev.getX());
			}
			return true;
		}
		if (swiping || (action == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
			float tx = Math.max(-menuWidth, Math.min(0, ev.getX() - downX));
			if (!end) {
				row.setTranslationX(tx);
				invalidate();
			} else {
				swiping = false;
				if (action == MotionEvent.ACTION_UP && tx < -menuWidth / 2f) openMenu();
				else smoothCloseMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts a swipe on a mostly horizontal move to the left over a row that gets a non-empty
	 * menu; the list's own press and scroll handling is cancelled then.
	 */
	private boolean startSwipe(MotionEvent ev) {
		if (swiping) return true;
		float dx = ev.getX() - downX;
		if (menuCreator == null || getAdapter() == null || downPosition == INVALID_POSITION
				|| dx > -touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) return false;
		View child = getChildAt(downPosition - getFirstVisiblePosition());
		if (child == null) return false;
		SwipeMenu m = new SwipeMenu(getContext());
		m.setViewType(getAdapter().getItemViewType(downPosition));
		menuCreator.create(m);
		if (m.getMenuItems().isEmpty()) return false;
		menu = m;
		row = child;
		rowPosition = downPosition;
		menuWidth = 0;
		for (SwipeMenuItem item : m.getMenuItems()) menuWidth += item.getWidth();
		swiping = true;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private void openMenu() {
		row.setTranslationX(-menuWidth);
		open = true;
		invalidate();
		if (onMenuStateChangeListener != null) onMenuStateChangeListener.onMenuOpen(rowPosition);
	}

	/**
	 * Slides the swiped row back and forgets its menu; does nothing when no row is swiped.
	 */
	public void smoothCloseMenu() {
		if (row == null) return;
		boolean wasOpen = open;
		row.setTranslationX(0);
		row = null;
		menu = null;
		open = false;
		swiping = false;
		invalidate();
		if (wasOpen && onMenuStateChangeListener != null) onMenuStateChangeListener.onMenuClose(rowPosition);
	}

	private boolean inMenu(float x, float y) {
		return open && row.getParent() == this && y >= row.getTop() && y < row.getBottom()
				&& x >= row.getRight() - menuWidth && x < row.getRight();
	}

	private void clickMenu(float x) {
		int index = 0;
		int left = row.getRight() - menuWidth;
		while (index < menu.getMenuItems().size() - 1 && x >= left + menu.getMenuItem(index).getWidth()) {
			left += menu.getMenuItem(index).getWidth();
			index++;
		}
		SwipeMenu clicked = menu;
		if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(rowPosition, clicked, index)) smoothCloseMenu();
	}

	/**
	 * Draws the menu items in the space the slid row leaves on its right.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (row == null || row.getParent() != this || row.getTranslationX() >= 0) return;
		int top = row.getTop(), bottom = row.getBottom(), right = row.getRight();
		int left = right - menuWidth;
		canvas.save();
		canvas.clipRect(right + row.getTranslationX(), top, right, bottom);
		for (SwipeMenuItem item : menu.getMenuItems()) {
			int w = item.getWidth();
			Drawable background = item.getBackground();
			if (background != null) {
				background.setBounds(left, top, left + w, bottom);
				background.draw(canvas);
			}
			Drawable icon = item.getIcon();
			if (icon != null) {
				int iw = icon.getIntrinsicWidth(), ih = icon.getIntrinsicHeight();
				int x = left + (w - iw) / 2, y = (top + bottom - ih) / 2;
				icon.setBounds(x, y, x + iw, y + ih);
				icon.draw(canvas);
			}
			left += w;
		}
		canvas.restore();
	}
}
