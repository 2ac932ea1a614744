/*
 * Builds a vertically scrolling panel of share-target tiles and reports which tile the user taps.
 * Construction reads the optional hideMomentItem attribute. init() then places a single vertical
 * LinearLayout inside the ScrollView and fills it with one inflated row: six tiles from
 * addItemChina when the default locale's language is "zh", otherwise eight tiles from addItem.
 * Each tile carries its share constant as its view tag; a click moves the selected state to that
 * tile through the shared mCurSelectedItem and passes the tag to the ShareCallback set by
 * setCallback. fillLayout and instragramNewView keep views from the most recently built row so
 * that setLayoutBackground and setInstagramNewViewVisibility can change them later.
 */
package com.calmedex.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.util.Locale;

import unnamed.BitmapDecoder;
import unnamed.ShareCallback;

public class ShareScrollView extends ScrollView {

	/**
	 * Log tag used only when a Resources.NotFoundException stops a row from being built.
	 */
	private static final String TAG = "ShareScrollView";

	/**
	 * Share identifiers. Each tile stores one of these as its view tag, and the callback receives
	 * that same string, so a receiver can match it against these constants with equals.
	 */
	public final static String SHARE_TUMBLR = "SHARE_TUMBLR";
	public final static String SHARE_TWITTER = "SHARE_TWITTER";
	public final static String SHARE_INSTAGRAM = "SHARE_INSTAGRAM";
	public final static String SHARE_FB = "SHARE_FB";
	public final static String SHARE_LINE = "SHARE_LINE";
	public final static String SHARE_SINA = "SHARE_SINA";
	public final static String SHARE_WECHAT = "SHARE_WECHAT";
	public final static String SHARE_TALK = "SHARE_TALK";
	public final static String SHARE_QQ = "SHARE_QQ";
	public final static String SHARE_TIMELINE = "SHARE_TIMELINE";
	public final static String SHARE_FB_MESSAGE = "SHARE_FB_MESSAGE";

	/**
	 * Receiver for taps. It is null until setCallback runs; while it is null, a tap still moves
	 * the selection but reports nothing.
	 */
	private ShareCallback mCallback;
	/**
	 * The only direct child of this ScrollView, since a ScrollView accepts one child. Every row is
	 * added here, stacked vertically, rather than to the ScrollView itself.
	 */
	private LinearLayout mLayout;
	/**
	 * Tile currently marked selected. The listeners of every tile in every row share this field,
	 * so clicking moves one selection across all rows instead of keeping one per row.
	 */
	private View mCurSelectedItem;

	/**
	 * Root RelativeLayout of the row built last. Each addItem or addItemChina call overwrites it,
	 * so setLayoutBackground always targets the newest row.
	 */
	private RelativeLayout fillLayout;

	/**
	 * Marker view of a tile whose name equals "sync_instagram", ignoring case. It stays null until
	 * such a tile is built. When several columns match, the last column checked wins.
	 */
	private View instragramNewView;

	/**
	 * Read once from XML in the two-argument constructor. Within the shown code it only decides
	 * whether the separator after column four in addItemChina is hidden.
	 */
	private boolean hideMomentItem = false;

	/**
	 * Constructor used when the view is created in code. No attributes are read, so hideMomentItem
	 * keeps its false default when init() builds the row.
	 */
	public ShareScrollView(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor used when inflating from XML. It reads the attributes first and only then builds
	 * the content.
	 */
	public ShareScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShareScrollView);
		// This attribute must be read before init() runs, because addItemChina checks
		// hideMomentItem while it builds the row. Reading it later would not change the line
		// already hidden or shown. The default stays false.
		hideMomentItem = a.getBoolean(R.styleable.ShareScrollView_hideMomentItem, hideMomentItem);
		// Returns the TypedArray to the framework once its single value has been read; the array
		// must not be used after this call.
		a.recycle();

		init();
	}

	/**
	 * Works for rows that are already built, because each listener reads mCallback when the click
	 * happens rather than capturing it when the row is created. Passing null silences later taps.
	 */
	public void setCallback(final ShareCallback callback) {
		mCallback = callback;
	}

	/**
	 * Runs once from each constructor. It creates the container and then builds the one row that
	 * matches the current locale.
	 */
	private final void init() {
		mLayout = new LinearLayout(getContext());
		// A WRAP_CONTENT height lets the column grow as rows are added, and the ScrollView scrolls
		// once the column is taller than the view.
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// Adds the column as the ScrollView's single child. Calling addView again on this
		// ScrollView would throw IllegalStateException, which is why later rows go into mLayout.
		addView(mLayout);
		mLayout.removeAllViews();


		// getLanguage() returns only the language code, so every Chinese locale takes this branch,
		// for example zh_CN and zh_TW alike. compareTo returns 0 only for equal strings; an
		// "en_US" locale yields "en" and falls through to the eight-tile row.
		if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
			// Six triples of icon id, share constant and label, in column order from one to six.
			// Here the fourth column is SHARE_TIMELINE and the sixth is SHARE_FB.
			addItemChina(R.drawable.share_sina, SHARE_SINA,
					"新浪微博", R.drawable.share_wechat, SHARE_WECHAT,
					"微信好友", R.drawable.share_qq, SHARE_QQ, "QQ",
					R.drawable.share_timeline, SHARE_TIMELINE, "朋友圈",
					R.drawable.share_instagram, SHARE_INSTAGRAM, "Instagram",
					R.drawable.share_facebook, SHARE_FB, "Facebook");
		} else {
			// Eight triples of icon id, share constant and label, in column order. This fills
			// every column of the multi-tile layout, from SHARE_INSTAGRAM first to SHARE_SINA
			// last.
			addItem(R.drawable.share_instagram, SHARE_INSTAGRAM, "Instagram",
					R.drawable.share_talk, SHARE_TALK, "Talk", R.drawable.share_line,
					SHARE_LINE, "Line", R.drawable.share_twitter, SHARE_TWITTER,
					"Twitter", R.drawable.share_facebook, SHARE_FB, "Facebook",
					R.drawable.share_tumblr, SHARE_TUMBLR, "tumblr", R.drawable.share_messenger,
					SHARE_FB_MESSAGE, "Messenger",
					R.drawable.share_sina, SHARE_SINA, "sina");

		}
	}

	/**
	 * Does nothing until some row has set instragramNewView. Hiding uses INVISIBLE rather than
	 * GONE, so the marker keeps its space in the layout while it is hidden.
	 */
	public void setInstagramNewViewVisibility(boolean isVisible){
		if (instragramNewView == null){
			return;
		}

		if (isVisible){
			instragramNewView.setVisibility(View.VISIBLE);
		}else{
			instragramNewView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Colors only the root of the row built most recently; earlier rows keep their color. A row
	 * must have been built first, because fillLayout is null before that. The argument is a color
	 * int, not a resource id.
	 */
	public void setLayoutBackground(int backgroundColor) {
		fillLayout.setBackgroundColor(backgroundColor);
	}

	/**
	 * Inflates the multi-tile row layout and fills only its first five columns from the triples,
	 * in argument order; the code never touches columns six to eight. The new row is appended
	 * below any existing rows because nothing is removed first.
	 */
	public void addItem(int iconID1, String name1, String text1, int iconID2, String name2,
			String text2,int iconID3, String name3,
			String text3,int iconID4, String name4, String text4,int iconID5, String name5, String text5) {
		try {
			// With a null parent, the root's layout_ attributes are not applied, so the row takes
			// the default LinearLayout params when it is added to mLayout: full width and wrapped
			// height for a vertical layout.
			View itemView = LayoutInflater.from(getContext())
					.inflate(com.kujieffect.hujieffect.vhs.editor.camcorder.R.layout.share_scrollview, null);

			//整体relativelayout
			fillLayout = (RelativeLayout)itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.relativelayout);


			//第一列
			View view1 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage1);
			TextView text1V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText1);
			// The comparison ignores case, so "SYNC_INSTAGRAM" also matches. None of the SHARE_*
			// constants equals this string, so the marker is set only when a caller passes this
			// exact name.
			if (name1.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new1);
			}
			View lineView1 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout1);
			text1V.setText(text1);


			// The tag, not the visible label, is what the callback receives, so a localized label
			// can change without affecting which target is shared.
			view1.setTag(name1);
			view1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The previous tile is cleared only when a different tile is tapped. Example:
					// tap A, then B, then B again. After the second tap, A is cleared and B is
					// selected. The third tap leaves B selected and fires the callback a second
					// time.
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
                    v.setSelected(true);
					if (mCallback != null) {
						// The String cast holds because the tag is set from the String name just
						// before this listener is attached. Passing this view lets one callback
						// tell several panels apart.
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			// If the decoder returns null, the tile keeps whatever background the layout XML gave
			// it, with no error.
			Drawable bgDrawable =BitmapDecoder.decodeDrawable(getContext(),iconID1);
			if (bgDrawable != null) {
				view1.setBackgroundDrawable(bgDrawable);
			}


			//第二列
			if (name2.equalsIgnoreCase("sync_instagram")){
				// Column checks run in order, so a match in column two replaces a marker found in
				// column one.
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new2);
			}

			View view2 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage2);
			TextView text2V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText2);

			View lineView2 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout2);

			text2V.setText(text2);

			// Same tag-then-listener order as column one; every column repeats this pattern with
			// its own name and icon.
			view2.setTag(name2);
			view2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			// Decodes the second icon and applies it the same way as column one, skipping it when
			// the decoder returns null.
			Drawable bgDrawable2 =BitmapDecoder.decodeDrawable(getContext(),iconID2);
			if (bgDrawable2 != null) {
				view2.setBackgroundDrawable(bgDrawable2);
			}


			//第三列
			if (name3.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new3);
			}

			View view3 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage3);
			TextView text3V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText3);

			View lineView3 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout3);

			text3V.setText(text3);

			view3.setTag(name3);
			view3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			// Column three's icon follows the same rule: a null result leaves the layout's
			// background in place.
			Drawable bgDrawable3 =BitmapDecoder.decodeDrawable(getContext(),iconID3);
			if (bgDrawable3 != null) {
				view3.setBackgroundDrawable(bgDrawable3);
			}



			//第四列
			if (name4.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new4);
			}

			View view4 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage4);
			TextView text4V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText4);

			View lineView4 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout4);

			text4V.setText(text4);

			view4.setTag(name4);
			view4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			// Column four's icon, with the same null-safe apply step.
			Drawable bgDrawable4 =BitmapDecoder.decodeDrawable(getContext(),iconID4);
			if (bgDrawable4 != null) {
				view4.setBackgroundDrawable(bgDrawable4);
			}


			//第五列
			if (name5.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new5);
			}

			View view5 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage5);
			TextView text5V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText5);

			View lineView5 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout8);

			text5V.setText(text5);

			view5.setTag(name5);
			view5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			// Icon for the last column this overload fills; the row is complete after this step.
			Drawable bgDrawable5 =BitmapDecoder.decodeDrawable(getContext(),iconID5);
			if (bgDrawable5 != null) {
				view5.setBackgroundDrawable(bgDrawable5);
			}
			// The row is attached only after every column is filled. A missing resource therefore
			// adds no partial row to mLayout, but fields assigned earlier in the call keep their
			// new values.
			mLayout.addView(itemView);
		} catch (Resources.NotFoundException e) {
			// Only Resources.NotFoundException is caught here. Any other runtime exception from
			// inflation or a null name reaches the caller, which during construction is whoever
			// creates this view.
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Runs the same steps as the five-tile overload across all eight columns of the same layout;
	 * init() uses it outside Chinese locales. Like the five-tile overload, it appends without
	 * clearing, so two calls produce two stacked rows.
	 */
	public void addItem(int iconID1, String name1, String text1, int iconID2, String name2,
			String text2,int iconID3, String name3,
			String text3,int iconID4, String name4, String text4,int iconID5, String name5, String text5,
			int iconID6, String name6, String text6,int iconID7, String name7, String text7,int iconID8, String name8, String text8) {
		try {
			View itemView = LayoutInflater.from(getContext())
					.inflate(com.kujieffect.hujieffect.vhs.editor.camcorder.R.layout.share_scrollview, null);

			//整体relativelayout
			fillLayout = (RelativeLayout)itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.relativelayout);


			//第一列
			View view1 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage1);
			TextView text1V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText1);
			if (name1.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new1);
			}
			View lineView1 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout1);
			text1V.setText(text1);


			view1.setTag(name1);
			view1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable =BitmapDecoder.decodeDrawable(getContext(),iconID1);
			if (bgDrawable != null) {
				view1.setBackgroundDrawable(bgDrawable);
			}


			//第二列
			if (name2.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new2);
			}

			View view2 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage2);
			TextView text2V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText2);

			View lineView2 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout2);

			text2V.setText(text2);

			view2.setTag(name2);
			view2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable2 =BitmapDecoder.decodeDrawable(getContext(),iconID2);
			if (bgDrawable2 != null) {
				view2.setBackgroundDrawable(bgDrawable2);
			}


			//第三列
			if (name3.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new3);
			}

			View view3 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage3);
			TextView text3V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText3);

			View lineView3 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout3);

			text3V.setText(text3);

			view3.setTag(name3);
			view3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable3 =BitmapDecoder.decodeDrawable(getContext(),iconID3);
			if (bgDrawable3 != null) {
				view3.setBackgroundDrawable(bgDrawable3);
			}



			//第四列
			if (name4.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new4);
			}

			View view4 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage4);
			TextView text4V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText4);

			View lineView4 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout4);

			text4V.setText(text4);

			view4.setTag(name4);
			view4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable4 =BitmapDecoder.decodeDrawable(getContext(),iconID4);
			if (bgDrawable4 != null) {
				view4.setBackgroundDrawable(bgDrawable4);
			}


			//第五列
			if (name5.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new5);
			}

			View view5 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage5);
			TextView text5V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText5);

			View lineView5 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout5);

			text5V.setText(text5);

			view5.setTag(name5);
			view5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable5 =BitmapDecoder.decodeDrawable(getContext(),iconID5);
			if (bgDrawable5 != null) {
				view5.setBackgroundDrawable(bgDrawable5);
			}

			//第六列
			if (name6.equalsIgnoreCase("sync_instagram")){
				// For columns six to eight, the marker lookup matches the earlier columns; a match
				// in column eight would replace any earlier one.
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new6);
			}

			View view6 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage6);
			TextView text6V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText6);

			View lineView6 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout6);

			text6V.setText(text6);

			view6.setTag(name6);
			// Column six shares mCurSelectedItem with every other tile, including tiles in earlier
			// rows.
			view6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable6 =BitmapDecoder.decodeDrawable(getContext(),iconID6);
			if (bgDrawable6 != null) {
				view6.setBackgroundDrawable(bgDrawable6);
			}


			//第七列
			if (name7.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new7);
			}

			View view7 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage7);
			TextView text7V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText7);

			View lineView7 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout7);

			text7V.setText(text7);

			view7.setTag(name7);
			view7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable7 =BitmapDecoder.decodeDrawable(getContext(),iconID7);
			if (bgDrawable7 != null) {
				view7.setBackgroundDrawable(bgDrawable7);
			}



			//第八列
			if (name8.equalsIgnoreCase("sync_instagram")){
				// Last of the marker checks. After this line, instragramNewView holds the highest
				// matching column of this row, or its earlier value if no column matched.
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new8);
			}

			View view8 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage8);
			TextView text8V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText8);

			View lineView8 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout8);

			text8V.setText(text8);

			view8.setTag(name8);
			view8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable8 =BitmapDecoder.decodeDrawable(getContext(),iconID8);
			if (bgDrawable8 != null) {
				view8.setBackgroundDrawable(bgDrawable8);
			}
			// Appends the finished eight-tile row below any earlier rows.
			mLayout.addView(itemView);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Builds the six-tile single-line row. Unlike addItem, it first clears mLayout, so the panel
	 * ends with this row alone, or with no row if a resource is missing. It also hides separators
	 * depending on the package name and hideMomentItem.
	 */
	public void addItemChina(int iconID1, String name1, String text1, int iconID2, String name2,
						String text2,int iconID3, String name3,
						String text3,int iconID4, String name4, String text4,int iconID5, String name5, String text5,
						int iconID6, String name6, String text6) {
		// Clearing first makes repeated calls replace the row rather than stack rows.
		// mCurSelectedItem is not reset, so it may still refer to a removed tile until the next
		// tap clears it.
		mLayout.removeAllViews();

		try {
			// Uses the single-line layout, whose ids match the multi-tile layout for the six
			// columns used here.
			View itemView = LayoutInflater.from(getContext())
					.inflate(com.kujieffect.hujieffect.vhs.editor.camcorder.R.layout.share_scrollview_singleline, null);

			//整体relativelayout
			fillLayout = (RelativeLayout)itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.relativelayout);


			//第一列
			View view1 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage1);
			TextView text1V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText1);
			if (name1.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new1);
			}
			View lineView1 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout1);
			text1V.setText(text1);


			view1.setTag(name1);
			view1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable =BitmapDecoder.decodeDrawable(getContext(),iconID1);
			if (bgDrawable != null) {
				view1.setBackgroundDrawable(bgDrawable);
			}

			//第二列
			if (name2.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new2);
			}

			View view2 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage2);
			TextView text2V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText2);

			View lineView2 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout2);

			//除 paris、summer 外不需要横线
			try {
				// Compares the package name against two fixed names, ignoring case. For any other
				// package the separator is set to GONE, so it also gives up its space.
				if (!InstaCameraApplication.getInstance().getPackageName()
						.equalsIgnoreCase("com.brinedor.palette.paris")
						&& !InstaCameraApplication.getInstance().getPackageName()
						.equalsIgnoreCase("com.brinedor.palette.summer")) {
					lineView2.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			text2V.setText(text2);

			view2.setTag(name2);
			view2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable2 =BitmapDecoder.decodeDrawable(getContext(),iconID2);
			if (bgDrawable2 != null) {
				view2.setBackgroundDrawable(bgDrawable2);
			}


			//第三列
			if (name3.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new3);
			}

			View view3 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage3);
			TextView text3V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText3);

			View lineView3 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout3);

			text3V.setText(text3);

			view3.setTag(name3);
			view3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable3 =BitmapDecoder.decodeDrawable(getContext(),iconID3);
			if (bgDrawable3 != null) {
				view3.setBackgroundDrawable(bgDrawable3);
			}




			//第四列
			if (name4.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new4);
			}

			View view4 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage4);
			TextView text4V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText4);

			View lineView4 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout4);

			//隐藏朋友圈项时，或除 paris、summer 外，不需要横线
			try {
				// hideMomentItem is tested first, so when it is true the separator is hidden in
				// every package and the package lookup is skipped by short-circuit. When it is
				// false, the separator stays visible only for the two named packages.
				if (hideMomentItem || (!InstaCameraApplication.getInstance().getPackageName()
						.equalsIgnoreCase("com.brinedor.palette.paris")
						&& !InstaCameraApplication.getInstance().getPackageName()
						.equalsIgnoreCase("com.brinedor.palette.summer"))) {
					lineView4.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			text4V.setText(text4);

			view4.setTag(name4);
			view4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			Drawable bgDrawable4 =BitmapDecoder.decodeDrawable(getContext(),iconID4);
			if (bgDrawable4 != null) {
				view4.setBackgroundDrawable(bgDrawable4);
			}


			//第五列
			if (name5.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new5);
			}

			View view5 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage5);
			TextView text5V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText5);

			View lineView5 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout5);

			text5V.setText(text5);

			view5.setTag(name5);
			view5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});
			// Column five applies iconID5 directly through setBackgroundResource instead of the
			// decoder. An id of 0 clears the background. An id with no drawable throws
			// Resources.NotFoundException, which the catch below handles, and the whole row is
			// then not attached.
			view5.setBackgroundResource(iconID5);

			//第六列
			if (name6.equalsIgnoreCase("sync_instagram")){
				instragramNewView = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.flag_new6);
			}

			View view6 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareImage6);
			TextView text6V = (TextView) itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.shareText6);

			View lineView6 = itemView.findViewById(com.kujieffect.hujieffect.vhs.editor.camcorder.R.id.lineHorizLayout6);

			text6V.setText(text6);

			view6.setTag(name6);
			view6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShare((String) v.getTag(), ShareScrollView.this);
					}
				}
			});

			// Decodes iconID6 for column six; a null result leaves the layout's own background.
			Drawable bgDrawable5 =BitmapDecoder.decodeDrawable(getContext(),iconID6);
			if (bgDrawable5 != null) {
				view6.setBackgroundDrawable(bgDrawable5);
			}

			// Because the row is attached only at the end, a missing resource after the
			// removeAllViews above leaves the panel empty.
			mLayout.addView(itemView);
		} catch (Resources.NotFoundException e) {
			// The missing resource is only logged. Construction completes without a row, and
			// fillLayout may still point at the unattached row.
			Log.e(TAG, e.getMessage());
		}
	}

}
