/*
 * Shows a firmware-update progress dialog with a title, a message and a progress bar, built from
 * an arguments bundle so the fragment can be recreated. Callers create it with newInstance, and
 * onCreateView then reads back the title and message. setProgress and getProgressBar work only
 * after onCreateView has run, because progressBar is assigned there.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class DfuDialogFragment extends DialogFragment{
    private TextView mTitle, mMsg;
    private ProgressBar progressBar;




    /**
     * The bundle keys must match those read in onCreateView; arguments set here are restored when
     * the system recreates the fragment.
     */
    public static DfuDialogFragment newInstance(String title, String message) {
        DfuDialogFragment fragment = new DfuDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must run before the view is added to the dialog window, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the screen on while the dialog window is showing, so the device does not sleep
        // during the update.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.dfu_dialog_fragment, container, false);

        mTitle = view.findViewById(R.id.dialog_title);
        mMsg = view.findViewById(R.id.dialog_msg);
        progressBar = view.findViewById(R.id.progressbar_dfu);
        // This is null unless the fragment was made through newInstance or given arguments some
        // other way.
        Bundle bundle = getArguments();
        mMsg.setText(bundle.getString("dialog_message"));
        mTitle.setText(bundle.getString("dialog_title"));
        // The bar stays indeterminate until the first setProgress call switches it to a real
        // value.
        progressBar.setIndeterminate(true);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showInfo("onDismiss() is called");
        super.onDismiss(dialog);
    }
    private void showInfo(String s) {
        Log.d("EditDialogFragment", s);
    }
    /**
     * The percent is measured against the bar's max, 100 unless the layout sets another value. For
     * example, 40 fills 40 of 100.
     */
    public void setProgress(int percent){
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percent);
    }
    public ProgressBar getProgressBar(){
        return progressBar;
    }
}
