/*
 * Edits one string in a DialogFragment. newInstance stores the title and starting text as
 * arguments, and onCreateDialog builds an AlertDialog around an EditText from them. The positive
 * button hands the edited text to the listener set through setOnTextEditedListener.
 */
package com.elbelor.util.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elbelor.R;

/**
 * Dialog that edits one text. Sure hands the edited text to the listener; cancel drops it.
 */
public class TextEditorDialog extends DialogFragment {
    /**
     * Arguments survive the fragment being recreated, so the title and text come back with it.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    private OnTextEditedListener listener;

    public interface OnTextEditedListener {
        void onTextSaved(String text);
    }

    public static TextEditorDialog newInstance(String title, String text) {
        TextEditorDialog dialog = new TextEditorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTextEditedListener(OnTextEditedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_text_editor, null);
        final EditText editText = view.findViewById(R.id.editText);
        // Bundle.getString returns "" for a missing or null text, so text.length() below cannot
        // throw.
        String text = requireArguments().getString(ARG_TEXT, "");
        editText.setText(text);
        // Puts the cursor after the last character.
        editText.setSelection(text.length());

        // AlertDialog buttons close the dialog after their listener runs, so neither button needs
        // to dismiss it.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setView(view)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    // A dialog restored by the system has lost the listener of its caller.
                    if (listener != null) {
                        listener.onTextSaved(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
