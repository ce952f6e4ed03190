/*
 * A settings row that inflates setting_item into itself and keeps the left and right icons and
 * texts as fields. The constructors pass XML attributes to init, which applies them once through
 * initCustomAttrs. After that, the public init overload and the updateRight, comment and
 * right-image methods change the row from code. Views reached only through those last methods are
 * looked up by id on each call.
 */
package com.syronor.melsavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syronor.melsavan.R;

public class SettingItem extends FrameLayout {
    private View mRootView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView rightText;

    public SettingItem(Context context) {
        super(context);
        init(null, 0);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    /**
     * attachToRoot is true, so mRootView is this FrameLayout itself; the four fields must be found
     * before initCustomAttrs writes to them. defStyle is passed in but not read.
     */
    private void init(AttributeSet attrs, int defStyle) {

        final LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = layoutInflater.inflate(R.layout.setting_item, this, true);

        leftIcon = mRootView.findViewById(R.id.left_icon);
        rightIcon = mRootView.findViewById(R.id.right_icon);
        leftText = mRootView.findViewById(R.id.left_text);
        rightText = mRootView.findViewById(R.id.right_text);

        // Rows built in code get null attrs and keep the layout's defaults until the public init
        // is called.
        if (attrs != null) {
            initCustomAttrs(getContext(), attrs);
        }

        // The empty listener makes the row clickable and consumes its taps; since mRootView is
        // this view, a caller's setOnClickListener replaces it.
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * A leftIconRes of 0 hides the icon, and title must be a string resource id. A false
     * showDivider makes the divider INVISIBLE, keeping its space, whereas the hide_divider
     * attribute uses GONE.
     */
    public void init(int leftIconRes, int title, boolean showDivider) {
        leftIcon.setImageResource(leftIconRes);
        leftIcon.setVisibility(leftIconRes == 0 ? View.GONE : View.VISIBLE);
        leftText.setText(title);
        mRootView.findViewById(R.id.divider_id).setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {

        float textSize = context.getResources().getDimension(R.dimen.dimen_size_49);
        int leftTextColor = context.getResources().getColor(R.color.colorText);
        int rightTextColor = context.getResources().getColor(R.color.colorTextGray);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);

        leftText.setText(a.getString(R.styleable.SettingItem_left_text));
        // getDimension already yields pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.SettingItem_left_text_size, textSize));
        leftText.setTextColor(a.getColor(R.styleable.SettingItem_left_text_color, leftTextColor));

        rightText.setText(a.getString(R.styleable.SettingItem_right_text));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.SettingItem_right_text_size, textSize));
        rightText.setTextColor(a.getColor(R.styleable.SettingItem_right_text_color, rightTextColor));

        Drawable leftImageResource = a.getDrawable(R.styleable.SettingItem_left_icon_src);
        leftIcon.setImageDrawable(leftImageResource);
        // With no left_icon_src the left icon is hidden; the right icon keeps its visibility even
        // when its drawable is null.
        leftIcon.setVisibility(leftImageResource == null ? View.GONE : View.VISIBLE);
        rightIcon.setImageDrawable(a.getDrawable(R.styleable.SettingItem_right_icon_src));

        View dividerView = mRootView.findViewById(R.id.divider_id);

        if (a.getBoolean(R.styleable.SettingItem_hide_divider, false)) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

        // A margin of 0 leaves the params untouched. The cast requires ll_id to sit directly in a
        // RelativeLayout in setting_item; any other parent makes it throw ClassCastException.
        int rightMargin = a.getDimensionPixelOffset(R.styleable.SettingItem_right_margin, 0);
        if (rightMargin != 0) {
            ConstraintLayout llRoot = mRootView.findViewById(R.id.ll_id);
            RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) llRoot.getLayoutParams();
            rootParams.rightMargin = rightMargin;
            llRoot.setLayoutParams(rootParams);
        }
        // Must come last: the TypedArray cannot be read once it has been recycled.
        a.recycle();
    }


    public void updateRight(int resId) {
        rightIcon.setImageResource(resId);
    }

    public void updateRight(String text) {
        rightText.setText(text);
    }

    public void updateRight(int textResId,int iconResId) {
        rightText.setText(textResId);
        rightIcon.setImageResource(iconResId);
    }

    public void updateRight(String text,int iconResId) {
        rightText.setText(text);
        rightIcon.setImageResource(iconResId);
    }

    /**
     * The listener goes on both the right icon and the right text.
     */
    public void onRightIconClick(OnClickListener clickListener) {
        rightIcon.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
    }

    public EditText getComment(){
        return mRootView.findViewById(R.id.right_edit_text_id);
    }

    public void setComment(String comment){
        ((EditText)mRootView.findViewById(R.id.right_edit_text_id)).setText(comment);
    }

    public void setCommentVisibility(int visibility){
        mRootView.findViewById(R.id.right_edit_text_id).setVisibility(visibility);
    }

    /**
     * right_icon_id is a different id from right_icon, the view held in rightIcon, so these three
     * methods and updateRight act on separate views.
     */
    public void setRightImage(Drawable drawable){
        ((ImageView)mRootView.findViewById(R.id.right_icon_id)).setImageDrawable(drawable);
    }

    public ImageView getRightImage(){
        return mRootView.findViewById(R.id.right_icon_id);
    }

    public void setRightImageVisibility(int visibility){
        mRootView.findViewById(R.id.right_icon_id).setVisibility(visibility);
    }
}
