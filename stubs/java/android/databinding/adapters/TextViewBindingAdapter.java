// Stand-in for the data binding runtime library (android.databinding), which no registry serves.
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Writes bound text into a TextView.
 */
public class TextViewBindingAdapter {

    /**
     * Sets the text only when it differs from what the view shows, so an EditText keeps its
     * cursor and selection when a rebind hands it the same value. Null counts as empty.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(oldText)) {
            return;
        }
        if (text != null && oldText != null && TextUtils.equals(text.toString(), oldText.toString())) {
            return;
        }
        view.setText(text);
    }
}
