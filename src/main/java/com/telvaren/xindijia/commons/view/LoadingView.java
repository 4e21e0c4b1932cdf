/*
 * Builds, entirely in code, a vertical card with a 24 dp white spinning indicator above an
 * optional white caption. The card carries a sid string, which nothing in this class reads. The
 * caption starts hidden, and only setText controls whether it shows.
 */
package com.telvaren.xindijia.commons.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvaren.xindijia.appframework.R;
import com.telvaren.xindijia.commons.util.DensityUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingView extends LinearLayout {
    private String sid="";
    private   AVLoadingIndicatorView indicatorView;
    private   TextView textView;
    private String textContent="";
    public LoadingView(Context context) {
         this(context,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Gives the view its own wrap-content, centered params, which a parent uses when the view
        // is added without explicit params.
        LayoutParams layoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity= Gravity.CENTER;
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        int padding=DensityUtil.dip2px(context,15);
        setPadding(padding,padding,padding,padding);
        // setBackground needs API 16. Older devices fall back to a semi-transparent black fill
        // instead of the drawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
             this.setBackground(this.getResources().getDrawable(R.drawable.loading_circular_bead));
        }else{
            this.setBackgroundColor(Color.parseColor("#80000000"));
        }
        layoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=Gravity.CENTER;
        layoutParams.width=DensityUtil.dip2px(context,24);
        layoutParams.height=DensityUtil.dip2px(context,24);
        indicatorView = new AVLoadingIndicatorView(context,null, R.style.AVLoadingIndicatorView_Small);
        indicatorView.setIndicatorColor(Color.parseColor("#FFFFFF"));
        // The indicator animation is chosen by its class name string.
        indicatorView.setIndicator("BallSpinFadeLoaderIndicator");
        indicatorView.setLayoutParams(layoutParams);
        addView(indicatorView);

        layoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=Gravity.CENTER;
        textView=new TextView(context);
        textView.setText("加载中");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // Padding is in raw pixels, not dp.
        textView.setPadding(0,3,0,10);
        // The default caption stays hidden until setText receives non-empty text.
        textView.setVisibility(View.GONE);
        textView.setLayoutParams(layoutParams);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);
    }

    public void setText(String text){
        this.textContent=text;
        // Null or empty text clears and hides the caption. textContent still keeps the value
        // passed in, so getText can return null.
        if(TextUtils.isEmpty(this.textContent)){
            textView.setText("");
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(this.textContent);
            textView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Returns the last text passed to setText, or the empty string if setText was never called,
     * not what the TextView shows.
     */
    public String getText(){
        return textContent;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
