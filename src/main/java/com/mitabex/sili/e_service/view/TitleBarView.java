/*
 * Builds a reusable title bar by inflating common_title_bar into itself and caching its four
 * children. Screens then call setCommonTitle with View visibility constants, in the order left,
 * title, image, right. After that they set the button and title text by resource id and attach
 * click listeners.
 */
package com.mitabex.sili.e_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

/**
 * 通用标题栏：左按钮（图标+文字）、标题、标题旁图标、右按钮
 */
public class TitleBarView extends LinearLayout {
    private Button btnLeft;
    private TextView titleText;
    private ImageView titleImg;
    private Button btnRight;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as parent puts the children inside this LinearLayout. The
        // findViewById calls below work only after this step.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
        btnLeft = (Button) findViewById(R.id.title_btn_left);
        titleText = (TextView) findViewById(R.id.title_text);
        titleImg = (ImageView) findViewById(R.id.title_img);
        btnRight = (Button) findViewById(R.id.title_btn_right);
    }

    /**
     * Each argument takes View.VISIBLE, INVISIBLE or GONE. GONE also frees the slot's space in the
     * row.
     */
    public void setCommonTitle(int leftVisibility, int titleVisibility, int imgVisibility, int rightVisibility) {
        btnLeft.setVisibility(leftVisibility);
        titleText.setVisibility(titleVisibility);
        titleImg.setVisibility(imgVisibility);
        btnRight.setVisibility(rightVisibility);
    }

    public void setBtnLeft(int icon, int text) {
        // The icon goes on the left side only, and 0 for the other sides means no drawable.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        // The text argument is a string resource id, so a raw number that is not a resource id
        // fails to resolve.
        btnLeft.setText(text);
    }

    /**
     * The right button receives text only, with no icon setter.
     */
    public void setBtnRight(int text) {
        btnRight.setText(text);
    }

    public void setTitleText(int text) {
        titleText.setText(text);
    }

    public void setBtnLeftOnclickListener(OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }
}
