package com.bralarix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextSwitcher;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWGradientStrokeTextView;

/**
 * A {@link android.widget.TextSwitcher} with BralaRix style.
 * <hr>
 */
public class FWTextSwitcher extends TextSwitcher {

    /**
     * {@link FWTextSwitcher} constructor for layout related tasks
     *
     * @param context
     * @param attrs
     */
    public FWTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    /**
     * {@link FWTextSwitcher} constructor for manually creation
     *
     * @param context
     */
    public FWTextSwitcher(Context context) {
        super(context);
        this.setup(context);
    }

    /**
     * First setup
     *
     * @param context
     *            the context
     */
    private void setup(Context context) {
        // The in-animation plays on the incoming text and the out-animation on the text being
        // replaced.
        this.setInAnimation(context, R.anim.translate_anticipate_overshoot_down_reverse);
        this.setOutAnimation(context, R.anim.alpha_0);

        // set up text views
        FWGradientStrokeTextView textView1 = new FWGradientStrokeTextView(
                context);
        // Both children are styled the same, so swapping between them changes only the text, not
        // the look.
        textView1.setBackgroundColor(this.getResources().getColor(
                R.color.orange_light));
        textView1.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        // setTextSize with a single argument uses sp, so 30 scales with the user's font size
        // setting.
        textView1.setTextSize(30);
        textView1.setGravity(Gravity.CENTER);
        FWGradientStrokeTextView textView2 = new FWGradientStrokeTextView(
                context);
        textView2.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        textView2.setTextSize(30);
        textView2.setGravity(Gravity.CENTER);
        textView2.setBackgroundColor(this.getResources().getColor(
                R.color.orange_light));

        // add text views..
        this.addView(textView1);
        // A TextSwitcher takes at most two TextView children. setText writes into the hidden one
        // and swaps them, and adding a third child throws.
        this.addView(textView2);
    }

}
