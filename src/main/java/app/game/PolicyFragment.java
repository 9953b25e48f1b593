/*
 * Shows the policy screen. The layout's text is taken from its innermost last view, its digits are
 * converted, a policy link is appended, and the result is rendered as HTML with tappable links.
 * Dismissing the screen returns to the main menu.
 */
package app.game;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solitaire.ui.Command;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BaseFragment;
import com.cyvanor.solitaire.utils.DigitConverter;
import com.cyvanor.solitaire.utils.Dismissable;

public class PolicyFragment extends BaseFragment implements Dismissable {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_policy, viewGroup, false);
        View child = view;
        // The text view is the last child of the innermost container
        while (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            child = group.getChildAt(group.getChildCount() - 1);
        }
        TextView textView = (TextView) child;
        // Digits are converted before the link is added, so only the layout's own text is changed.
        String text = DigitConverter.convertDigits(textView.getText().toString());
        // Line breaks become <br/> because HTML rendering collapses plain newlines.
        String html = (text + "\n\n" + formatLink(R.string.link_format, getString(R.string.privacy_policy), "http://studio.example/solitaire-policy.html")).replaceAll("\n", "<br/>");
        // The flags form of fromHtml exists from Android N onward; older releases need the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(html, 0));
        } else {
            textView.setText(Html.fromHtml(html));
        }
        // Without a link movement method, the links would be shown but would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public boolean dismiss() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showScreen(Command.MENU);
        }
        // Returns true even when no activity is attached, so the dismiss always counts as handled.
        return true;
    }
}
