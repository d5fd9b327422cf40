package com.dalmevik.recruiter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.dialog.DialogSuccess;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;
import com.dalmevik.recruiter.manager.InvitationManager;

import java.util.ArrayList;

/**
 * The {@link Fragment} of the MainFragment pager that invites a candidate, by first name, last
 * name and email, to one of the positions the user may post candidates to.
 */
public class InviteCandidateFragment extends Fragment implements View.OnClickListener,
        InvitationManager.PositionListSetupCompleteListener, InvitationManager.InvitationSentListener,
        InvitationManager.PositionsClearedListener {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private Spinner positionSpinner;
    private ArrayAdapter<String> positionAdapter;
    private TextView noPositionsTextView;
    private Button sendButton;
    private View sendingContainer;

    private InvitationManager invitationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_candidate, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        firstNameEditText = view.findViewById(R.id.et_invite_first_name);
        lastNameEditText = view.findViewById(R.id.et_invite_last_name);
        emailEditText = view.findViewById(R.id.et_invite_email);
        positionSpinner = view.findViewById(R.id.sp_invite_position);
        noPositionsTextView = view.findViewById(R.id.tv_invite_no_positions);
        sendingContainer = view.findViewById(R.id.ll_invite_sending_container);
        sendButton = view.findViewById(R.id.btn_invite_send);
        sendButton.setOnClickListener(this);

        // The spinner shows the titles; its rows are in the order of the permitted positions, so a
        // row's index is the index InvitationManager sends with.
        positionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new ArrayList<String>());
        positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        positionSpinner.setAdapter(positionAdapter);

        // Made once per fragment instance, so its listeners are not subscribed again when the view
        // is recreated.
        if (invitationManager == null) {
            invitationManager = new InvitationManager(getActivity().getApplicationContext(), this, this, this);
        }
        // Null while the positions are being fetched; they then arrive through
        // onPositionListSetupComplete.
        ArrayList<Interview> positions = invitationManager.getPermittedPositions();
        if (positions != null) {
            showPositions(positions);
        }
    }

    private void showPositions(ArrayList<Interview> positions) {
        positionAdapter.clear();
        for (Interview position : positions) {
            positionAdapter.add(position.getTitle());
        }
        positionAdapter.notifyDataSetChanged();
        noPositionsTextView.setVisibility(positions.isEmpty() ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(!positions.isEmpty());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_invite_send) {
            sendInvitation();
        }
    }

    private void sendInvitation() {
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();

        // The server judges the fields, the email included.
        int index = positionSpinner.getSelectedItemPosition();
        if (index == Spinner.INVALID_POSITION) {
            return;
        }

        if (((ActivityParent) getActivity()).isInternetAvailability(false, Commons.INTERNAL_ERROR)) {
            sendButton.setEnabled(false);
            sendingContainer.setVisibility(View.VISIBLE);
            invitationManager.setSelectedPosition(index);
            invitationManager.sendInvitation(firstName, lastName, email, index);
        }
    }

    @Override
    public void onInvitationSent(int code) {
        // The manager outlives a closed screen's fragment, which then has nothing to show.
        if (!isAdded()) {
            return;
        }
        sendingContainer.setVisibility(View.GONE);
        sendButton.setEnabled(positionAdapter.getCount() > 0);

        String message;
        if (code == Commons.HTTP_STATUS_SUCCESS) {
            message = getString(R.string.invite_success, firstNameEditText.getText().toString().trim());
            firstNameEditText.setText("");
            lastNameEditText.setText("");
            emailEditText.setText("");
        } else {
            // Codes with a message of their own (no connection, forbidden...) show it; any other
            // refusal, such as an invalid email, shows the general failure with its code.
            message = new APIException(code, getContext(), null).getMessage(code);
            if (message == null) {
                message = getString(R.string.invite_failure, code);
            }
        }
        DialogSuccess dialog = new DialogSuccess(null);
        dialog.setContent(getString(R.string.invite_title), message);
        dialog.show(getChildFragmentManager(), DialogSuccess.class.getName());
    }

    @Override
    public void onPositionListSetupComplete(ArrayList<Interview> positions) {
        if (isAdded()) {
            showPositions(positions);
        }
    }

    @Override
    public void onPositionsCleared() {
        if (isAdded()) {
            showPositions(new ArrayList<Interview>());
        }
    }
}
