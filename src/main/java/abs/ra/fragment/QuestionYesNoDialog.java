package abs.ra.fragment;

import abs.ra.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A question with Yes and No, title and message from the PARAM_TITLE / PARAM_MESSAGE arguments.
 * The answer goes to the activity, which implements {@link QuestionYesNoDialogListener}.
 */
public class QuestionYesNoDialog extends DialogFragment {

    public interface QuestionYesNoDialogListener {
        void actionYes();

        void actionNo();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        QuestionYesNoDialogListener listener = (QuestionYesNoDialogListener) getActivity();
        // The activity waits for an answer, so the dialog only closes through Yes or No.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("PARAM_TITLE"))
                .setMessage(getArguments().getString("PARAM_MESSAGE"))
                .setPositiveButton(R.string.btnYes, (dialog, which) -> listener.actionYes())
                .setNegativeButton(R.string.btnNo, (dialog, which) -> listener.actionNo())
                .create();
    }
}
