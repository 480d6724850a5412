/*
 * A layout that fills its sign-in and learn-more text views from HTML string resources once
 * inflated. Each link in the HTML is swapped for a clickable span that passes the link's URL to a
 * listener the owner registers, instead of opening it. Either text view may be absent from the
 * layout.
 */
package fr.evtara.journal.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.evtara.journal.R;

public class LibraryInfoView extends LinearLayout {

    private TextView _signInTextView;
    private TextView _learnMoreTextView;

    /**
     * Optional; when it is null, link taps do nothing.
     */
    private OnLinkClickListener _onLinkClickListener;

    public LibraryInfoView(Context context) {
        super(context);
    }

    public LibraryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryInfoView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        _onLinkClickListener = onLinkClickListener;
    }

    @Override
    protected void onFinishInflate() {
        // Link the HTML parsing with a TextView with the support 'a href' tag and let
        // the TextView to display only the url description.
        _signInTextView = (TextView) findViewById(R.id.signInTextView);
        // Each text view is optional, so a layout may include only one of them.
        if (_signInTextView != null) {
            // Without LinkMovementMethod the clickable spans would not receive taps.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String signInDescription = getResources().getString(R.string.sign_in_description);
            setTextViewHTML(_signInTextView, signInDescription);
        }

        _learnMoreTextView = (TextView) findViewById(R.id.learnMoreTextView);
        if (_learnMoreTextView != null) {
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String learnMoreDescription = getResources().getString(R.string.learn_more_description);
            setTextViewHTML(_learnMoreTextView, learnMoreDescription);
        }

    }

    /**
     * Link the HTML parsing with a TextView with the support 'a href' tag and let
     * the TextView to display only the url description.
     * @param domView View on which the parsed HTML will be linked
     * @param html HTML, cannot be null
     */
    protected void setTextViewHTML(TextView domView, String html) {
        // Html.fromHtml turns each a href element into a URLSpan over the link text, keeping only
        // that text as visible content.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        domView.setText(strBuilder);
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range with the same flags, so a tap
     * reaches the listener instead of opening the URL.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener is read at tap time, so one set after inflation still receives
                // clicks.
                if (_onLinkClickListener != null) {
                    _onLinkClickListener.onClick(span.getURL());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color from the base class but drops the underline.
                ds.setUnderlineText(false);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the original span keeps it from handling the tap too.
        strBuilder.removeSpan(span);
    }

    public interface OnLinkClickListener {
        public void onClick(String url);
    }
}
