/*
 * Keeps the positions the user may send invitations to and posts invitations to one of them in the
 * background. Positions pushed by PositionManager are narrowed to those whose allow value is
 * "POST" and stored as clones in permittedPositions, which is handed to the setup listener.
 * sendInvitation takes an index into that list, builds a candidate JSON body, posts it to that
 * position's applications link and reports the status code to the InvitationSentListener. A team
 * switch or an organization error clears the list.
 */
package com.dalmevik.recruiter.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.dalmevik.recruiter.api.APIRequest;
import com.dalmevik.recruiter.beans.Candidate;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationManager implements PositionManager.PositionListPopulatedListener,
        OrganizationManager.SwitchTeamListener,
        OrganizationManager.OrganizationErrorListener {

    private PositionListSetupCompleteListener positionListSetupCompleteListener;
    private InvitationSentListener invitationSentListener;
    private PositionsClearedListener positionsClearedListener;
    private Context context;
    /**
     * The same list instance is handed to listeners and cleared or refilled in place, so holders
     * see every change.
     */
    private ArrayList<Interview> permittedPositions;

    public InvitationManager(Context context,
                             PositionListSetupCompleteListener positionListSetupCompleteListener,
                             InvitationSentListener invitationSentListener,
                             PositionsClearedListener positionsClearedListener){
        this.context = context;
        this.positionListSetupCompleteListener = positionListSetupCompleteListener;
        this.invitationSentListener = invitationSentListener;
        this.positionsClearedListener = positionsClearedListener;
        PositionManager.getInstance(context).subscribePositionListPopulatedListener(this);
        OrganizationManager.getInstance(context).subscribeSwitchTeamListener(this);
        OrganizationManager.getInstance(context).subscribeOrganizationError(this);
        permittedPositions = new ArrayList<Interview>();
    }

    @Override
    public void onPositionListPopulated(ArrayList<Interview> positions) {
        setPermittedPositions(positions);
        positionListSetupCompleteListener.onPositionListSetupComplete(permittedPositions);
    }

    /**
     * The list is cleared in place rather than replaced, and holds each position's clone() instead
     * of the given object.
     */
    private void setPermittedPositions(ArrayList<Interview> positions){
        ArrayList<Interview> positionCopy = new ArrayList<Interview>(positions);
        if(permittedPositions == null)
            permittedPositions = new ArrayList<Interview>();
        else
            permittedPositions.clear();
        for(Interview position: positionCopy){
            // getAllow() must be non-null; positions with any other value are left out.
            if(position.getAllow().equals("POST"))
                permittedPositions.add(position.clone());
        }
    }

    /**
     * Returns null while PositionManager is still fetching, so callers can tell loading apart from
     * an empty list.
     */
    public ArrayList<Interview> getPermittedPositions(){
        if(PositionManager.getInstance(context).isFetching()){
            return null;
        }else{
            return permittedPositions;
        }
    }

    /**
     * executeOnExecutor runs onPreExecute on the calling thread before returning, so index is
     * applied to permittedPositions as it is at this call; it must be in range.
     */
    public void sendInvitation(String firstName, String lastName, String email, int index){
        new SendInvitationTask(firstName, lastName, email, index)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
    }

    class SendInvitationTask extends AsyncTask<Void, Void, Void> {

        private String firstName, lastName, email;
        private Candidate candidate;
        /**
         * Stays at success unless createCandidate throws an APIException, whose error code
         * replaces it.
         */
        private int statusCode = Commons.HTTP_STATUS_SUCCESS;
        private int index;
        private String applicationsLink;

        SendInvitationTask(String firstName, String lastName, String email, int index){
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            candidate = new Candidate();
            candidate.setFirstName(firstName);
            candidate.setLastName(lastName);
            candidate.setEmail(email);
            // The link is taken now, on the main thread, while index still names the chosen
            // position; a clear or reload later does not change where the invitation goes.
            applicationsLink = permittedPositions.get(index).getApplicationsLink();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A JSONException is caught inside createCandidate, so only an APIException
                // changes statusCode and the tracked outcome.
                createCandidate(candidate);
                TrackingManager.getInstance().trackEventNonInteraction("Invite", "Send", "Success");
            } catch (APIException e) {
                statusCode = e.getErrorCode();
                TrackingManager.getInstance().trackEventNonInteraction("Invite", "Send", "Failure - "+statusCode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invitationSentListener.onInvitationSent(statusCode);
        }

        /**
         * Sends {"candidate": {"first_name", "last_name", "email"}} to the link captured in
         * onPreExecute and returns the response, or null if building the JSON fails.
         */
        JSONObject createCandidate(Candidate candidate) throws APIException {
            JSONObject candidateJson = null;
            try {
                JSONObject data = new JSONObject();
                data.put("first_name", candidate.getFirstName());
                data.put("last_name", candidate.getLastName());
                data.put("email", candidate.getEmail());

                JSONObject json = new JSONObject();
                json.put("candidate", data);
                candidateJson = APIRequest.executePostRequest(applicationsLink, json, context);
            } catch (JSONException e) {
            }
            return candidateJson;
        }
    }

    /**
     * Clears every selection flag, then sets the one at this index, so at most one permitted
     * position is selected; an index out of range throws.
     */
    public void setSelectedPosition(int position){
        for(Interview interview: permittedPositions)
            interview.setSelected(false);
        permittedPositions.get(position).setSelected(true);
    }

    @Override
    public void onSwitchTeamInitiated() {
        permittedPositions.clear();
        positionsClearedListener.onPositionsCleared();
    }

    @Override
    public void onOrganizationError(APIException e) {
        permittedPositions.clear();
        positionListSetupCompleteListener.onPositionListSetupComplete(permittedPositions);
    }

    public interface PositionsClearedListener{
        void onPositionsCleared();
    }

    public interface PositionListSetupCompleteListener {
        void onPositionListSetupComplete(ArrayList<Interview> positions);
    }

    public interface InvitationSentListener{
        void onInvitationSent(int code);
    }
}
