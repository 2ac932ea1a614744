/*
 * List view that swaps its row selector drawable on each touch-down according to where the touched
 * row sits, so the pressed highlight matches rounded list corners.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

public class RoundCornerListView extends ListView {

	public RoundCornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A single-row list gets the fully rounded selector. In a list of 3, row 0 gets up,
			// row 2 gets down and row 1 gets middle. Touches outside any row keep the current
			// selector.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				if (position == 0) {
					if (position == getAdapter().getCount() - 1) {
						this.setSelector(R.drawable.round_corner);
					} else {
						this.setSelector(R.drawable.round_corner_up);
					}
				} else {
					if (position == getAdapter().getCount() - 1) {
						this.setSelector(R.drawable.round_corner_down);
					} else {
						this.setSelector(R.drawable.round_corner_middle);
					}
				}
			}
			break;

		default:
			break;
		}

		// The selector is only changed here; interception itself is left to ListView's normal
		// handling.
		return super.onInterceptTouchEvent(ev);
	}
}
