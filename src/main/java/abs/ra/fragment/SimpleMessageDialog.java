package abs.ra.fragment;

import abs.ra.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** A message with one OK button, title and message from the PARAM_TITLE / PARAM_MESSAGE arguments. */
public class SimpleMessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("PARAM_TITLE"))
                .setMessage(getArguments().getString("PARAM_MESSAGE"))
                .setPositiveButton(R.string.btnOk, null)
                .create();
    }
}
