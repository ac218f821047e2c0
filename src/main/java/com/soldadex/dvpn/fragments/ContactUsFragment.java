/*
 * Collects a feedback report of five problem checkboxes, a free-text suggestion and an email, and
 * sends it through ApiMethods.setUserContact when the send button is tapped. A non-cancelable
 * progress dialog covers the request. When the request finishes, the dialog is dismissed and, if
 * the fragment is still attached, a thank-you toast shows and the host navigates back. The fields
 * are read at tap time, so edits made up to the tap are sent.
 */
package com.soldadex.dvpn.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.api.ApiMethods;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.network.HTTPRequestListener;
import com.soldadex.dvpn.network.HttpResponseWrapper;

public class ContactUsFragment extends Fragment {
    public static final String FRAGMENT_NAME = "ContactUsFragment";
    private View ContactUsFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContactUsFragmentView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        initVariables();
        return ContactUsFragmentView;
    }

    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        // Because it is not cancelable, the user cannot dismiss it with back or an outside tap;
        // OnRequestDone is the only place it is dismissed.
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Sending Information...");
        progressDialog.setCancelable(false);
        ContactUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> changeFragmentListener.backFragment());
        CheckBox chAds = ContactUsFragmentView.findViewById(R.id.fcu_ch_ads);
        CheckBox chSpeed = ContactUsFragmentView.findViewById(R.id.fcu_ch_speed);
        CheckBox chConnection = ContactUsFragmentView.findViewById(R.id.fcu_ch_connection);
        CheckBox chCrash = ContactUsFragmentView.findViewById(R.id.fcu_ch_crash);
        CheckBox chServers = ContactUsFragmentView.findViewById(R.id.fcu_ch_servers);
        EditText etSuggestion = ContactUsFragmentView.findViewById(R.id.fcu_et_suggestion);
        EditText etEmail = ContactUsFragmentView.findViewById(R.id.fcu_et_email);
        // Text fields are converted to strings without trimming or validation, so an empty email
        // or suggestion is sent as an empty string.
        ContactUsFragmentView.findViewById(R.id.fcu_btn_send).setOnClickListener(view -> {
            progressDialog.show();
            // The checkboxes are passed in the order speed, connection, ads, servers, crash, which
            // differs from the order they are looked up. Keep this matched to setUserContact's
            // parameter order (speed, connection, ads, servers, app).
            ApiMethods.setUserContact(requireActivity(), chSpeed.isChecked(), chConnection.isChecked(), chAds.isChecked(), chServers.isChecked(), chCrash.isChecked(), etSuggestion.getText().toString(), etEmail.getText().toString(), new HTTPRequestListener() {
                @Override
                public void OnRequestDone(HttpResponseWrapper response) {
                    progressDialog.dismiss();
                    // A screen recreated meanwhile has detached this fragment.
                    if (!isAdded())
                        return;
                    Toast.makeText(requireContext(), "Information has been sent. Your submitted content will be used to improve the performance of the application. Thankful", Toast.LENGTH_LONG).show();
                    changeFragmentListener.backFragment();
                }
            });
        });
    }
}
