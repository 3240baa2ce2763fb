package de.meldalio.it.core.customviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.meldalio.it.core.R;
import de.meldalio.it.core.models.SupportViewContent;

/**
 * One FAQ entry of the support screen: the question, and below it the answers, one line per item.
 * A tap on the entry opens or closes the answers and turns the arrow.
 */
public class SupportFaqItemView extends LinearLayout {

    @BindView(R.id.support_faq_text) TextView faqQuestionText;
    @BindView(R.id.support_faq_answer) ViewGroup faqAnswerContainer;
    @BindView(R.id.support_faq_arrow) View faqArrow;

    public SupportFaqItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.core_view_support_faq_item, this);
        ButterKnife.bind(this);

        // Answers start closed; the arrow points up while they are open.
        faqAnswerContainer.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = faqAnswerContainer.getVisibility() != VISIBLE;
                faqAnswerContainer.setVisibility(open ? VISIBLE : GONE);
                faqArrow.setRotation(open ? 180 : 0);
            }
        });
    }

    public void setFaqQuestionText(String question) {
        faqQuestionText.setText(question);
    }

    /**
     * Replaces the answer lines with one line per item.
     */
    public void setFaqAnswers(SupportViewContent.Faq.Item[] items) {
        faqAnswerContainer.removeAllViews();
        for (SupportViewContent.Faq.Item item : items) {
            TextView line = new TextView(getContext());
            line.setText(item.detail);
            faqAnswerContainer.addView(line);
        }
    }
}
