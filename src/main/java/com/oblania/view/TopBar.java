/*
 * A RelativeLayout that builds a title bar in code from a left button, a centered single-line
 * title and a right button, styled from the TopBar XML attributes. The three-argument constructor
 * reads those attributes into fields, then creates and positions the three children. It applies
 * text, sizes, colors and optional icons before wiring the clicks. Both buttons report to one
 * TopBarClickListener given later through setTopBarClickListener, and a click with no listener set
 * is ignored. In the layout editor all of this is skipped, so the bar stays empty.
 */
package com.oblania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.xishibao.R;

/**
 * 自定义的Topbar
 */
public class TopBar extends RelativeLayout {
	private Button leftBtn, rightBtn;
	private TextView title;

	/**
	 * Used during construction to position the three children.
	 */
	private RelativeLayout.LayoutParams leftBtnLayoutParams, rightBtnLayoutParams, titleLayoutParams;

	private String leftText;
	private int leftTextColor;
	private Drawable leftBackground;

	private String rightText;
	private int rightTextColor;
	private Drawable rightBackground;

	private String titleStr;
	private float titleTextSize;

	/**
	 * Pixel values from getDimension, applied with COMPLEX_UNIT_PX.
	 */
	private float leftTextSize, rightTextSize;
	private int titleTextColor;
	private static final String TAG = "TopBar";

	public Button getRightBtn() {
		return rightBtn;
	}

	/**
	 * Replaces only the field reference; the button already added to the layout keeps its place
	 * and click listener.
	 */
	public void setRightBtn(Button rightBtn) {
		this.rightBtn = rightBtn;
	}

	/**
	 * Fixed ids shared by every TopBar instance, assigned to the three children.
	 */
	private static int LEFT_BTN_ID = 0x01;
	private static int TITLE_ID = 0X02;
	private static int RIGHT_BTN_ID = 0X03;
	private TopBarClickListener topBarClickListener;

	/**
	 * Reads the TextView rather than titleStr, so it reflects any later setTitle call.
	 */
	public String getTitle() {
		return title.getText().toString();
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	/**
	 * Chains down with no XML attributes, so every text ends up empty and the sizes and colors
	 * keep their zero defaults.
	 */
	public TopBar(Context context) {
		this(context, null);
	}

	public TopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// isInEditMode is true in the layout preview; there the whole build is skipped, leaving no
		// children and null buttons and title.
		if (!isInEditMode()) {
			TypedArray arrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopBar, defStyle, 0);
			// The loop visits only attributes actually set in XML, so an absent attribute leaves
			// its field at the Java default: null for text and drawables, 0 for sizes and colors.
			int n = arrs.getIndexCount();
			for (int i = 0; i < n; i++) {
				int attr = arrs.getIndex(i);
				switch (attr) {
				case R.styleable.TopBar_titleText: // 标题
					titleStr = arrs.getString(attr);
					break;
				case R.styleable.TopBar_titleTextSize:// 标题的大小
					titleTextSize = arrs.getDimension(attr, 20);
					break;
				case R.styleable.TopBar_titleTextColor: // 标题颜色
					titleTextColor = arrs.getColor(attr, 0XFF000000);
					break;
				case R.styleable.TopBar_leftTextColor: // 左边按钮文字颜色
					leftTextColor = arrs.getColor(attr, 0XFFFFFFFF);
					break;
				case R.styleable.TopBar_leftBackground: // 左边按钮背景图片
					leftBackground = arrs.getDrawable(attr);

					break;
				case R.styleable.TopBar_leftText: // 左边按钮文字
					leftText = arrs.getString(attr);
					break;
				case R.styleable.TopBar_leftTextSize: // 左边按钮文字大小
					leftTextSize = arrs.getDimension(attr, 18);
					break;
				case R.styleable.TopBar_rightTextColor: // 右边按钮文字颜色
					rightTextColor = arrs.getColor(attr, 0XFF000000);
					break;
				case R.styleable.TopBar_rightBackground:// 右边按钮背景图片
					rightBackground = arrs.getDrawable(attr);
					break;
				case R.styleable.TopBar_rightText:// 右边按钮文字
					rightText = arrs.getString(attr);
					break;
				case R.styleable.TopBar_rightTextSize:// 右边按钮文字大小
					rightTextSize = arrs.getDimension(attr, 18);
					break;
				}
			}
			// The TypedArray must not be read after recycle, so all values are copied into fields
			// first.
			arrs.recycle();
			leftBtn = new Button(context);
			rightBtn = new Button(context);
			title = new TextView(context);
			leftBtn.setId(LEFT_BTN_ID);
			rightBtn.setId(RIGHT_BTN_ID);
			title.setId(TITLE_ID);
			// 布局

			leftBtnLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightBtnLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 布局的规则
			leftBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			leftBtnLayoutParams.setMargins(0, 0, 0, 0);
			leftBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// setMargins takes pixels; the right button sits 12px in from the bar's right edge.
			rightBtnLayoutParams.setMargins(0, 0, 12, 0);
			rightBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			// The title is centered in the whole bar independently of the buttons' widths.
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// RelativeLayout draws children in add order, so the title, added last, draws above
			// the buttons where they meet.
			addView(leftBtn, leftBtnLayoutParams);
			addView(rightBtn, rightBtnLayoutParams);
			addView(title, titleLayoutParams);

			// 判断属性值是否为空值
			if (TextUtils.isEmpty(leftText)) {
				// Null or empty text becomes "", so setText below never receives null.
				leftText = "";
			}
			if (TextUtils.isEmpty(rightText)) {
				rightText = "";
			}
			if (TextUtils.isEmpty(titleStr)) {
				titleStr = "";
			}

			if (leftBackground != null) {
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size; a 48x48 icon gets bounds 0,0,48,48.
				leftBackground.setBounds(0, 0, leftBackground.getMinimumWidth(), leftBackground.getMinimumHeight());
				// The leftBackground attribute becomes an icon to the left of the text, not the
				// button's background.
				leftBtn.setCompoundDrawables(leftBackground, null, null, null);
			}
			// Color 0 is fully transparent, removing the default button background.
			leftBtn.setBackgroundColor(0);
			leftBtn.setText(leftText);
			leftBtn.setTextColor(leftTextColor);
			// getDimension returns pixels, so the sizes are applied as pixels: 18sp at density 2.0
			// reads as 36 and is shown as 36px.
			leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

			// 右侧按钮
			if (rightBackground != null) {
				rightBackground.setBounds(0, 0, rightBackground.getMinimumWidth(), rightBackground.getMinimumHeight());
				// The right icon is drawn after the text, on the button's right side.
				rightBtn.setCompoundDrawables(null, null, rightBackground, null);
			}
			rightBtn.setText(rightText);
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
			rightBtn.setTextColor(rightTextColor);
			rightBtn.setBackgroundColor(0);
			// 标题
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// A single line with MIDDLE ellipsize shortens a long title by replacing its middle
			// with an ellipsis.
			title.setSingleLine(true);
			title.setText(titleStr);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			title.setTextColor(titleTextColor);
			// 点击事件
			leftBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener may be set after construction or never, hence the null check at
					// click time.
					if (topBarClickListener != null) {
						topBarClickListener.leftBtnClick();
					}

				}
			});
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topBarClickListener != null) {
						topBarClickListener.rightBtnClick();
					}
				}
			});
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes both buttons ignore clicks.
	 */
	public void setTopBarClickListener(TopBarClickListener topBarClickListener) {
		this.topBarClickListener = topBarClickListener;
	}

}
