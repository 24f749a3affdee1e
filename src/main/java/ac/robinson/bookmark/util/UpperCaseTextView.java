/*
 * A TextView that shows its text in upper case by installing a TransformationMethod, so only the
 * displayed form changes and the stored text keeps its case. The locale used for upper-casing is
 * read from the resources when the view is constructed and kept for the view's lifetime.
 */
package ac.robinson.bookmark.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class UpperCaseTextView extends AppCompatTextView {
    public UpperCaseTextView(Context context, AttributeSet attributeSet) {
        // Uses 0 as the default style attribute.
        this(context, attributeSet, 0);
    }

    public UpperCaseTextView(final Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setTransformationMethod(new TransformationMethod() {
            private final Locale locale = UpperCaseTextView.this.getResources().getConfiguration().locale;

            public CharSequence getTransformation(CharSequence source, View view) {
                // Null text stays null; otherwise the text is upper-cased with the captured
                // locale.
                return source != null ? source.toString().toUpperCase(locale) : null;
            }

            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
            }
        });
    }
}
