/*
 * A dialog without a title that asks the user to rate the app and offers three answers: love it,
 * needs work, or maybe later. Each click builds a RatingGuideHelper for the host activity, which
 * records the answer. For the first two answers it also opens the store page or the feedback
 * screen, and after any of the three the dialog dismisses itself.
 */
package net.obbenix.www.ratingguide;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obbenix.www.R;

public class RatingGuideDialog extends DialogFragment implements View.OnClickListener {

    public static RatingGuideDialog newInstance() {
        return new RatingGuideDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for this style, so only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating_guide, container, false);
        ((TextView)view.findViewById(R.id.i_love_it)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.needs_work)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.maybe_later)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every helper reads and writes the same private preferences file, so creating one per
        // click still sees all recorded state; the constructor may also update that file.
        RatingGuideHelper helper = new RatingGuideHelper(getActivity());
        switch (v.getId()) {
            case R.id.i_love_it:
                helper.iLoveItClick(getActivity());
                dismiss();
                break;
            case R.id.needs_work:
                helper.needsWorkClick(getActivity());
                dismiss();
                break;
            case R.id.maybe_later:
                helper.maybeLater();
                dismiss();
                break;
            // Clicks from any other view are ignored and leave the dialog open.
            default: break;
        }
    }
}
