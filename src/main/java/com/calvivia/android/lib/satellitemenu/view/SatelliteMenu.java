/*
 * Builds a FrameLayout holding one bottom-left main ImageView and item ImageViews added beside it,
 * all hidden until opened. Items never move in the layout itself: layoutItems places each one on
 * the arc through its translation, so addItems, applySize and open all rerun it. isOpen is the
 * only open state; the main button flips it through open and close, and onMeasure grows the view
 * so the opened arc fits.
 */
package com.calvivia.android.lib.satellitemenu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvivia.android.lib.ovsatellitemenu.R;
import com.calvivia.android.lib.satellitemenuitem.SatelliteMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu button at the bottom left that opens its items on an arc around it (from straight up,
 * turning right by totalSpacingDegree, at satelliteDistance). A tap on the main button opens or
 * closes the menu; a tap on an item reports the item's id and, with closeOnClick, closes it.
 */
public class SatelliteMenu extends FrameLayout {

	/**
	 * Receives the id of the SatelliteMenuItem whose view was tapped; it runs before the menu
	 * closes when closeOnClick is set.
	 */
	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private ImageView imgMain;
	private List<ImageView> itemViews = new ArrayList<ImageView>();
	private SateliteClickedListener itemClickedListener = null;

	private boolean isOpen = false;
	private float totalSpacingDegree = 90f;
	/**
	 * Pixels from the main button to each item; starts from the item_distance_normal dimension and
	 * the satelliteDistance attribute can override it.
	 */
	private int satelliteDistance;
	private boolean closeOnClick = true;
	private int buttonSize = 0;
	private int iconSize = 0;

	public SatelliteMenu(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SatelliteMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Inflating with attachToRoot true makes the layout's root the first child, which the next
		// line reaches through getChildAt(0).
		LayoutInflater.from(context).inflate(R.layout.sat_main, this, true);
		// The button sits at the bottom left so the items can open above and to the right.
		((FrameLayout.LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
		imgMain = (ImageView) findViewById(R.id.sat_main);

		satelliteDistance = getResources().getDimensionPixelSize(R.dimen.item_distance_normal);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SatelliteMenu, defStyle, 0);
			totalSpacingDegree = a.getFloat(R.styleable.SatelliteMenu_totalSpacingDegree, totalSpacingDegree);
			satelliteDistance = a.getDimensionPixelSize(R.styleable.SatelliteMenu_satelliteDistance, satelliteDistance);
			closeOnClick = a.getBoolean(R.styleable.SatelliteMenu_closeOnClick, closeOnClick);
			int mainImage = a.getResourceId(R.styleable.SatelliteMenu_mainImage, 0);
			if (mainImage != 0)
				imgMain.setImageResource(mainImage);
			a.recycle();
		}

		imgMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpen)
					close();
				else
					open();
			}
		});
	}

	public void setMainImage(int imgResourceId, int bgResourceId) {
		imgMain.setImageResource(imgResourceId);
		imgMain.setBackgroundResource(bgResourceId);
	}

	/** Size of the main button and the items, in pixels. */
	public void setButtonSize(int buttonSize) {
		this.buttonSize = buttonSize;
		// Views that exist now are resized here; items added later get the same size because
		// addItems calls applySize for each one.
		applySize(imgMain);
		for (ImageView iv : itemViews)
			applySize(iv);
	}

	/** Size of the image inside each button, in pixels. */
	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
		applySize(imgMain);
		for (ImageView iv : itemViews)
			applySize(iv);
	}

	public void addItems(List<SatelliteMenuItem> items) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final SatelliteMenuItem item : items) {
			// The item layout is the item ImageView itself.
			ImageView iv = (ImageView) inflater.inflate(R.layout.sat_item_cr, this, false);
			iv.setImageResource(item.getImgResourceId());
			iv.setBackgroundResource(item.getBgResourceId());
			// An item added while the menu is open stays hidden until the next open.
			iv.setVisibility(View.GONE);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickedListener != null)
						itemClickedListener.eventOccured(item.getId());
					if (closeOnClick)
						close();
				}
			});
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			addView(iv, params);
			itemViews.add(iv);
			applySize(iv);
		}
		layoutItems();
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		itemClickedListener = listener;
	}

	public boolean isShowing() {
		return isOpen;
	}

	public void close() {
		isOpen = false;
		imgMain.setRotation(0f);
		for (ImageView iv : itemViews)
			iv.setVisibility(View.GONE);
	}

	private void open() {
		isOpen = true;
		imgMain.setRotation(45f);
		layoutItems();
		for (ImageView iv : itemViews)
			iv.setVisibility(View.VISIBLE);
	}

	/** Places the items on the arc, measured from the main button's centre. */
	private void layoutItems() {
		int count = itemViews.size();
		for (int i = 0; i < count; i++) {
			ImageView iv = itemViews.get(i);
			// Items are spread evenly from 0 (straight up) to totalSpacingDegree: 3 items over 90
			// degrees sit at 0, 45 and 90, and a single item sits at 0.
			double degree = count == 1 ? 0 : totalSpacingDegree * i / (count - 1);
			double rad = Math.toRadians(degree);
			// Only explicit positive sizes count; MATCH_PARENT and WRAP_CONTENT are negative and
			// become 0, which drops the centring offset.
			int itemW = iv.getLayoutParams().width > 0 ? iv.getLayoutParams().width : 0;
			int itemH = iv.getLayoutParams().height > 0 ? iv.getLayoutParams().height : 0;
			int mainW = imgMain.getLayoutParams().width > 0 ? imgMain.getLayoutParams().width : 0;
			int mainH = imgMain.getLayoutParams().height > 0 ? imgMain.getLayoutParams().height : 0;
			// X uses sin and Y uses minus cos because screen Y grows downward: at distance 100, 0
			// degrees gives (0, -100) and 90 degrees gives (100, 0). Half the size difference
			// lines up the centres: a 60 pixel button and a 40 pixel item move the item 10 right
			// and 10 up.
			iv.setTranslationX((float) (satelliteDistance * Math.sin(rad)) + (mainW - itemW) / 2f);
			iv.setTranslationY((float) (-satelliteDistance * Math.cos(rad)) - (mainH - itemH) / 2f);
		}
	}

	private void applySize(ImageView iv) {
		if (buttonSize > 0) {
			iv.getLayoutParams().width = buttonSize;
			iv.getLayoutParams().height = buttonSize;
			iv.setLayoutParams(iv.getLayoutParams());
		}
		if (buttonSize > 0 && iconSize > 0 && iconSize < buttonSize) {
			// Equal padding centres the icon: button 60 and icon 40 give 10 on every side.
			int pad = (buttonSize - iconSize) / 2;
			iv.setPadding(pad, pad, pad, pad);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layoutItems();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Room for the open arc: the button plus the distance plus one item.
		int need = imgMain.getMeasuredWidth() + satelliteDistance + imgMain.getMeasuredWidth();
		// An EXACTLY spec keeps the parent's size; otherwise the view asks for at least the arc
		// room, e.g. a 60 pixel button and distance 100 need 220, and resolveSize caps that under
		// an AT_MOST limit.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? getMeasuredWidth()
				: resolveSize(Math.max(getMeasuredWidth(), need), widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? getMeasuredHeight()
				: resolveSize(Math.max(getMeasuredHeight(), need), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
