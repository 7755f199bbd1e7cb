// Stand-in for the unserved library com.tiper (MaterialSpinner): a read-only field (android:hint) that shows the chosen
// item of its adapter; a tap lists the items, and a choice, tapped or set by setSelection, tells OnItemClickListener.
package com.tiper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * In this stub the spinner is a FrameLayout around a plain EditText, whereas the library's spinner
 * is itself a TextInputLayout.
 */
public class MaterialSpinner extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(MaterialSpinner parent, View view, int position, long id);
    }

    private final EditText editText;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new AppCompatEditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        editText.setFocusable(false);
        editText.setOnClickListener(v -> {
            if (adapter != null) new AlertDialog.Builder(context).setAdapter(adapter, (d, which) -> setSelection(which)).show();
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        editText.setText("");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSelection(int position) {
        editText.setText(String.valueOf(adapter.getItem(position)));
        // Passes a null view, whereas the library passes the view of the tapped item.
        if (onItemClickListener != null) onItemClickListener.onItemClick(this, null, position, adapter.getItemId(position));
    }
}
