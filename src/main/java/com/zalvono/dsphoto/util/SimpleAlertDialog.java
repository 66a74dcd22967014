/*
 * A retained DialogFragment that builds one of four dialogs from its argument Bundle: an item
 * list, a single-line text input, a progress dialog, or a message with positive and negative
 * buttons. The static create methods fill the Bundle, and onCreateDialog picks the kind by
 * checking the items id, then the input hint, then the progress flag. Results reach the hosting
 * activity only if it implements Listener, keyed by the dialog id. The same id forms the fragment
 * tag, which showIfNotShowing and dismissIfShowing use to find an existing dialog.
 */
package com.zalvono.dsphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsphoto.R;

public class SimpleAlertDialog extends DialogFragment {
    public static final String KEY_ID = "id";
    public static final String KEY_ICON = "icon";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_POSITIVE = "positive";
    public static final String KEY_NEGATIVE = "negative";
    public static final String KEY_CANCELABLE = "cancelable";

    public static final String KEY_INPUT_TEXT = "input";
    public static final String KEY_INPUT_HINT = "hint";
    public static final String KEY_MAX_LEN = "max_len";
    public static final String EXTRA_INPUT_TEXT = "extra_input";
    public static final String KEY_ITEMS = "items";
    private static final String KEY_IS_PROGRESS = "is_progress";

    /**
     * These equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL. Item
     * dialogs instead report an index of zero or more, so the two never overlap.
     */
    public static final int RESULT_POSITIVE = -1;
    public static final int RESULT_NEGATIVE = -2;
    public static final int RESULT_CANCEL = -3;

    /**
     * id is the value given to the create method. btn is a RESULT_ constant or, for item dialogs,
     * the zero-based item index. output is null except on the input dialog's positive result,
     * where it carries EXTRA_INPUT_TEXT.
     */
    public interface Listener {
        void onDialogResult(int id, int btn, Bundle output);
    }

    public static SimpleAlertDialog createPositiveNegativeDialog(int id, int icon, String title, String message,
            String positiveBtnText, String negativeBtnText, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putInt(KEY_ICON, icon);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE, positiveBtnText);
        args.putString(KEY_NEGATIVE, negativeBtnText);
        args.putBoolean(KEY_CANCELABLE, cancelable);

        SimpleAlertDialog d = new SimpleAlertDialog();
        d.setArguments(args);
        // Retaining keeps this fragment object and its arguments across configuration changes. The
        // constructor also sets this.
        d.setRetainInstance(true);
        d.setCancelable(cancelable);
        return d;
    }

    public static SimpleAlertDialog createItemsDialog(int id, int itemsId, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putInt(KEY_ITEMS, itemsId);
        args.putBoolean(KEY_CANCELABLE, cancelable);

        SimpleAlertDialog d = new SimpleAlertDialog();
        d.setArguments(args);
        d.setRetainInstance(true);
        d.setCancelable(cancelable);
        return d;
    }

    public static SimpleAlertDialog createInputDialog(int id, String title, String message, String hint,
            int maxlen, String positiveBtnText, String negativeBtnText) {
        // Built with icon 0 and no message; the caller's message becomes the initial input text
        // instead. The non-null hint is what makes onCreateDialog pick the input layout, so a null
        // hint yields a plain button dialog.
        SimpleAlertDialog d = createPositiveNegativeDialog(
                id, 0, title, null, positiveBtnText, negativeBtnText, true);
        Bundle args = d.getArguments();

        if (message != null) {
            args.putString(KEY_INPUT_TEXT, message);
        }
        args.putString(KEY_INPUT_HINT, hint);
        args.putInt(KEY_MAX_LEN, maxlen);
        args.putBoolean(KEY_CANCELABLE, true);

        d.setRetainInstance(true);
        return d;
    }

    public static SimpleAlertDialog createProgressDialog(int id, String message) {
        return createProgressDialog(id, message, true);
    }

    public static SimpleAlertDialog createProgressDialog(int id, String message, boolean cancelable) {
        Bundle b = new Bundle();
        b.putInt(KEY_ID, id);
        b.putBoolean(KEY_IS_PROGRESS, true);
        b.putString(KEY_MESSAGE, message);
        b.putBoolean(KEY_CANCELABLE, cancelable);

        SimpleAlertDialog p = new SimpleAlertDialog();
        p.setArguments(b);
        p.setRetainInstance(true);
        p.setCancelable(cancelable);
        return p;
    }

    public SimpleAlertDialog() {
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The order of checks decides the kind. A missing KEY_ITEMS reads as -1, so any items id
        // of zero or more takes precedence over input and progress.
        if (args.getInt(KEY_ITEMS, -1) >= 0) {
            return onCreateItemsDialog(args);
        }
        else if (args.getString(KEY_INPUT_HINT, null) != null) {
            return onCreateInputDialog(savedInstanceState, args);
        }
        else if(args.getBoolean(KEY_IS_PROGRESS, false)){
            return onCreateProgressDialog(args);
        }
        else {
            return onCreatePositiveNegativeDialog(args);
        }
    }

    private Dialog onCreateItemsDialog(Bundle args) {
        final int id = args.getInt(KEY_ID);
        final int itemsId = args.getInt(KEY_ITEMS);

        final Listener listener = getListener(getActivity());
        final AlertDialog d = new AlertDialog.Builder(getActivity())
        .setItems(itemsId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int btn) {
                if (listener != null) {
                    listener.onDialogResult(id, btn, null);
                }
            }
        })
        .create();

        return d;
    }

    private Dialog onCreatePositiveNegativeDialog(Bundle args) {
        final boolean cancelable = args.getBoolean(KEY_CANCELABLE);

        final AlertDialog d = getPositiveNegativeDialogBuilder(getActivity(), args).create();
        // Outside-touch cancelling follows the flag here. The back key is covered by
        // Builder.setCancelable in getPositiveNegativeDialogBuilder.
        d.setCanceledOnTouchOutside(cancelable);
        return d;
    }

    private Dialog onCreateProgressDialog(Bundle args) {
        final boolean cancelable = args.getBoolean(KEY_CANCELABLE);
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        pd.setMessage(args.getString(KEY_MESSAGE));
        pd.setCanceledOnTouchOutside(cancelable);
        pd.setCancelable(cancelable);
        return pd;
    }

    private static final String STATE_INPUT_TEXT = "state_input";
    private static final String STATE_SEL_START = "sel_start";
    private static final String STATE_SEL_END = "sel_end";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (input != null) {
            outState.putString(STATE_INPUT_TEXT, input.getText().toString());
            outState.putInt(STATE_SEL_START, input.getSelectionStart());
            outState.putInt(STATE_SEL_END, input.getSelectionEnd());
        }
    }

    /**
     * Adds the positive and negative buttons only for non-null texts. The listener is looked up
     * once here from the activity. onCreateInputDialog later replaces the positive button.
     */
    private static AlertDialog.Builder getPositiveNegativeDialogBuilder(Activity a, Bundle args) {
        final int id = args.getInt(KEY_ID);
        final int icon = args.getInt(KEY_ICON);
        final String title = args.getString(KEY_TITLE);
        final String message = args.getString(KEY_MESSAGE);
        final String positiveBtnText = args.getString(KEY_POSITIVE);
        final String negativeBtnText = args.getString(KEY_NEGATIVE);
        final boolean cancelable = args.getBoolean(KEY_CANCELABLE);

        AlertDialog.Builder b = new AlertDialog.Builder(a);
        b.setIcon(icon)
        .setTitle(title);
        if (message != null) {
            b.setMessage(message);
        }

        final Listener listener = SimpleAlertDialog.getListener(a);
        if (positiveBtnText != null) {
            b.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogResult(id, RESULT_POSITIVE, null);
                    }
                }
            });
        }
        if (negativeBtnText != null) {
            b.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogResult(id, RESULT_NEGATIVE, null);
                    }
                }
            });
        }

        b.setCancelable(cancelable);

        return b;
    }

    private EditText input;

    private Dialog onCreateInputDialog(Bundle prev, Bundle args) {
        AlertDialog.Builder b = getPositiveNegativeDialogBuilder(getActivity(), args);

        final int id = args.getInt(KEY_ID);
        final String hint = args.getString(KEY_INPUT_HINT);
        final String text = args.getString(KEY_INPUT_TEXT, null);
        final String positiveBtnText = args.getString(KEY_POSITIVE);
        final int maxlen = args.getInt(KEY_MAX_LEN);

        final Listener listener = SimpleAlertDialog.getListener(getActivity());

        input = new EditText(getActivity());
        input.setSingleLine();
        input.setHint(hint);
        // LengthFilter caps the text at maxlen characters; with maxlen 10 the eleventh character
        // is rejected, and with 0 nothing can be typed.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });

        if (!TextUtils.isEmpty(text))
            input.setText(text);

        // restore selection
        if (prev == null) {
            if (!TextUtils.isEmpty(text))
                input.setSelection(0, text.length());
        }
        else {
            input.setText(prev.getString(STATE_INPUT_TEXT));
            input.setSelection(prev.getInt(STATE_SEL_START), prev.getInt(STATE_SEL_END));
        }

        input.setId(View.generateViewId());

        // Replaces the builder's positive button so it can return the input. The text is trimmed,
        // and blank input falls back to the hint; for example "  " with hint "Untitled" returns
        // "Untitled".
        b.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    String inputText = input.getText().toString().trim();
                    if(TextUtils.isEmpty(inputText)){
                        inputText = hint;
                    }
                    data.putString(EXTRA_INPUT_TEXT, inputText);
                    listener.onDialogResult(id, RESULT_POSITIVE, data);
                }
            }
        });

        AlertDialog dialog = b.create();
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.input_dialog_left_right_padding);
        dialog.setView(input, padding, 0, padding, 0);

        // show keyboard
        boolean init = (prev == null);
        // On first creation the keyboard is forced visible. After recreation it is left in
        // whatever state it was.
        if (init) {
            showKeyboard(dialog.getWindow());
        }
        else {
            keepKeyboardState(dialog.getWindow());
        }

        return dialog;
    }

    private static void showKeyboard(Window w) {
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private static void keepKeyboardState(Window w) {
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    /**
     * Only an activity that implements Listener receives results. Otherwise this returns null and
     * every callback skips reporting.
     */
    public static Listener getListener(Activity a) {
        Listener listener = null;
        if (a instanceof Listener) {
            listener = (Listener)a;
        }

        return listener;
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key or an outside touch, and
     * reports RESULT_CANCEL. Button clicks report through their own listeners instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        final int id = getArguments().getInt(KEY_ID);
        final Listener listener = getListener(getActivity());
        if (listener != null) {
            listener.onDialogResult(id, RESULT_CANCEL, null);
        }
    }

    // keep a retained dialog from being dismissed when its view is destroyed
    @Override
    public void onDestroyView() {
        Dialog d = getDialog();
        if ((d != null) && getRetainInstance()) {
            d.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public void showIfNotShowing(FragmentManager fm) {
        int id = getArguments().getInt(KEY_ID);
        // For example, id 5 gives the tag "simple_dialog_5". The dialog is shown only if no
        // fragment with that tag exists yet.
        String tag = createTag(id);

        if (fm.findFragmentByTag(tag) == null) {
            show(fm, tag);
        }
    }

    public void dismissIfShowing(FragmentManager fm) {
        int id = getArguments().getInt(KEY_ID);
        String tag = createTag(id);

        // Removes whichever fragment holds this id's tag, which may be a different instance
        // created with the same id.
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            fm.beginTransaction().remove(f).commit();
        }
    }

    private static String createTag(int id) {
        return "simple_dialog_" + id;
    }

}
