/*
 * Loads the applications of the current organization, or of the position selected in the cached
 * position list, one page at a time on background AsyncTasks, and hands status-filtered views of
 * them to an ApplicationListPopulatedListener. A refresh through populateApplicationList resets
 * the paging state, cancels running tasks and starts the organization or position task. Each
 * finished task appends its page, reports it as populated (first page) or updated (later pages),
 * and chains getAdditionalApplications until the next link runs out; then it signals the list is
 * exhausted. The applications list, isFirstBatch and the next links on the organization or
 * position are read and written both in doInBackground and on the main thread. Positions arrive
 * from PositionManager, and fetch errors, organization errors and organization expiry go to the
 * ErrorListener.
 */
package com.dalmevik.recruiter.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalmevik.recruiter.activity.ActivityParent;
import com.dalmevik.recruiter.api.RestApplication;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Filter;
import com.dalmevik.recruiter.beans.FilterOption;
import com.dalmevik.recruiter.beans.Interview;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.extras.APIException;
import com.dalmevik.recruiter.extras.Commons;

import java.util.ArrayList;

public final class FeedManager implements PositionManager.PositionListPopulatedListener,
        ActivityParent.LogoutListener, OrganizationManager.OrganizationErrorListener{

    private Context context;
    private Organization organization;
    /**
     * Unfiltered list built up across pages; null means no first page is loaded yet, and a refresh
     * sets it back to null so a task fetches the first page again.
     */
    private ArrayList<Application> applications;
    /**
     * Result of the last getApplicationListByFilters call; for reviewers it is the same list
     * object as applications.
     */
    private ArrayList<Application> filteredApplications;
    /**
     * Positions last received from PositionManager or read in getPositionList; whether one of them
     * is selected decides which task fetches applications.
     */
    private ArrayList<Interview> positions;
    private ArrayList<Filter> filters;
    /**
     * True from a refresh until the first chained fetch; together with applications == null it
     * makes a task load the first page, and it picks the populated rather than the updated
     * callback.
     */
    private boolean isFirstBatch;
    private GetApplicationsTask getApplicationsTask;
    private GetApplicationsByPositionTask getApplicationsByPositionTask;
    private boolean isLogoutListenerRegistered;
    private ApplicationListPopulatedListener applicationListPopulatedListener;
    private PositionListUpdatedListener positionListUpdatedListener;
    private ErrorListener errorListener;
    /**
     * Set once a task sees the last page; getApplicationStatusCounts returns null until then.
     */
    private boolean allApplicationsFetched;

    public FeedManager(ApplicationListPopulatedListener applicationListPopulatedListener,
                       PositionListUpdatedListener positionListUpdatedListener,
                       ErrorListener errorListener, Context context){
        this.applicationListPopulatedListener = applicationListPopulatedListener;
        this.positionListUpdatedListener = positionListUpdatedListener;
        this.errorListener = errorListener;
        this.context = context;
        // Both managers are singletons, so this instance keeps receiving their callbacks for as
        // long as they hold it.
        OrganizationManager.getInstance(context).subscribeOrganizationError(this);
        PositionManager.getInstance(context).subscribePositionListPopulatedListener(this);
    }

    public void setOrganization(Organization organization){
        this.organization = organization;
    }

    public boolean isOrganizationSet(){
        if(organization != null)
            return true;
        else
            return false;
    }

    /**
     * Without isRefresh nothing is fetched: the cached list, if any, is just filtered again with
     * the new filters and sent as populated. If no list is cached yet, nothing happens.
     */
    public void populateApplicationList(ArrayList<Filter> filters, boolean isRefresh){
        this.filters = filters;
        if(isRefresh){
            isFirstBatch = true;
            allApplicationsFetched = false;
            // The organization is read again here so the fetch follows the organization current at
            // refresh time, not the one passed to setOrganization.
            organization = OrganizationManager.getInstance(context).getCurrentOrganization();
            applications = null;
            // A cancelled AsyncTask does not run onPostExecute, so a stale task cannot append to
            // or report the new list.
            if(getApplicationsTask != null){
                getApplicationsTask.cancel(true);
            }
            if(getApplicationsByPositionTask != null){
                getApplicationsByPositionTask.cancel(true);
            }
        }
        // After a refresh applications is null, so this only fires in the non-refresh case.
        if(applications != null){
            applicationListPopulatedListener.onApplicationListPopulated(getApplicationListByFilters());
        }
        if(isRefresh){
            // If the iteration of positions listed in the toolbar finds a selected position,
            // is because the user is looking for the applications by position, else
            // is looking for applications of the organization
            if(!isPositionFilterApplied())
                startGetApplicationsTask();
            else
                startGetApplicationsByPositionTask();
        }
    }

    private boolean isPositionFilterApplied() {
        if (positions == null)
            return false;
        for (Interview positionToCompare : positions) {
            if (positionToCompare.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from a finished task's onPostExecute; clearing isFirstBatch makes the next task fetch
     * the following page and report it as an update.
     */
    private void getAdditionalApplications(){
        isFirstBatch = false;
        if(getApplicationsTask != null){
            getApplicationsTask.cancel(true);
        }
        if(getApplicationsByPositionTask != null){
            getApplicationsByPositionTask.cancel(true);
        }
        // The choice is made again on every page, so it depends on the position selection at that
        // moment.
        if(!isPositionFilterApplied())
            startGetApplicationsTask();
        else
            startGetApplicationsByPositionTask();
    }

    private void startGetApplicationsTask(){
        getApplicationsTask = new GetApplicationsTask();
        getApplicationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
    }

    private void startGetApplicationsByPositionTask(){
        getApplicationsByPositionTask = new GetApplicationsByPositionTask();
        getApplicationsByPositionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
    }

    class GetApplicationsTask extends AsyncTask<Void, Void, Void>{

        private APIException apiException = null;
        private ArrayList<Application> nextPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RestApplication restApplication = new RestApplication(context);
            try {
                // The first page replaces the list. Later pages are appended on the main thread,
                // using the next link stored on the organization.
                if(isFirstBatch && applications == null){
                    if (organization.getApplicationsLink() != null) {
                        applications = restApplication.getApplications(organization.getApplicationsLink(), context);
                        organization.setNext(restApplication.getNext());
                        organization.setPrevious(restApplication.getPrevious());
                    }
                }else{
                    // An empty next link marks the last organization page; getNext() is
                    // dereferenced, so it must be non-null here.
                    if(!organization.getNext().isEmpty()){
                        nextPage = restApplication.getApplications(organization.getNext(), context);
                    }
                }
                organization.setNext(restApplication.getNext());
                organization.setPrevious(restApplication.getPrevious());
            } catch (APIException e) {
                apiException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(apiException == null){
                // The page is appended on the main thread, where the listener also reads the list.
                if(nextPage != null)
                    applications.addAll(nextPage);
                if(applications != null){
                    if (isFirstBatch)
                        applicationListPopulatedListener.onApplicationListPopulated(getApplicationListByFilters());
                    else
                        applicationListPopulatedListener.onApplicationListUpdated(getApplicationListByFilters());

                    // Pages are chained straight away, so the whole feed loads page after page
                    // without further calls from the user.
                    if(organization.getNext().isEmpty()){
                        allApplicationsFetched = true;
                        applicationListPopulatedListener.onApplicationListExhausted();
                    }
                    else
                        getAdditionalApplications();
                }else{
                    // No exception but no list, for example when the applications link is missing:
                    // only an expired organization is reported, through validateOrganization.
                    if(organization != null && organization.isExpired()){
                        validateOrganization();
                    }
                }
            }else{
                // The error is reported with finish set only when OrganizationManager has no setup
                // task or that task was cancelled; otherwise it is not reported here.
                if(OrganizationManager.getInstance(context).getSetupOrganizationContentTask() == null
                        || OrganizationManager.getInstance(context).getSetupOrganizationContentTask().isCancelled())
                    errorListener.onError(apiException, true);
            }
        }
    }

    class GetApplicationsByPositionTask extends AsyncTask<Void, Void, Void>{

        private Interview position;

        private APIException apiException;
        private ArrayList<Application> nextPage;
        @Override
        protected Void doInBackground(Void... voids) {
            // The selection is read again in the background from the positions list, which must be
            // non-null here.
            position = getSelectedPosition();
            RestApplication restApplication = new RestApplication(context);
            try {
                if (position != null) {
                    if (isFirstBatch && applications == null) {
                        applications = restApplication.getApplications(position.getApplicationsLink(), context);
                    } else {
                        // Position pages end on a null next link, not on an empty string as in the
                        // organization feed. The page is appended on the main thread.
                        if (position.getNext() != null)
                            nextPage = restApplication.getApplications(position.getNext(), context);

                    }
                    // The position's own next and previous links drive its paging, separate from
                    // the organization's.
                    position.setNext(restApplication.getNext());
                    position.setPrevious(restApplication.getPrevious());
                } else {
                    // With no selected position an internal error is raised, which onPostExecute
                    // reports with finish set.
                    apiException = new APIException(Commons.INTERNAL_ERROR, context, null);
                }
            }catch (APIException e){
                apiException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(apiException == null){
                if(nextPage != null)
                    applications.addAll(nextPage);
                if (isFirstBatch)
                    applicationListPopulatedListener.onApplicationListPopulated(getApplicationListByFilters());
                else
                    applicationListPopulatedListener.onApplicationListUpdated(getApplicationListByFilters());
                // A null next link ends the position feed; any other value chains one more fetch.
                if(position.getNext() == null) {
                    allApplicationsFetched = true;
                    applicationListPopulatedListener.onApplicationListExhausted();
                }
                else
                    getAdditionalApplications();
            }
            else{
                errorListener.onError(apiException, true);
            }
        }

        private Interview getSelectedPosition(){
            for(Interview positionToCompare: positions) {
                if (positionToCompare.isSelected())
                    return positionToCompare;
            }
            return null;
        }
    }

    /**
     * Reviewers get the unfiltered list. Other users get each application once for every STATUS
     * filter it qualifies under, so two matching STATUS filters would add it twice; other filter
     * types add nothing. The current organization and its active team must be non-null.
     */
    private ArrayList<Application> getApplicationListByFilters(){
        if(OrganizationManager.getInstance(context).getCurrentOrganization().getActiveTeam().getRole() == Team.Role.REVIEWER) {
            filteredApplications = applications;
            return filteredApplications;
        }
        boolean qualifies;
        ArrayList<Application> applicationsByFilters = new ArrayList<Application>();
        if(applications != null){
            for(int i = 0; i<applications.size(); i++) {
                Application applicationToAnalyze = applications.get(i);
                // filters comes from the last populateApplicationList call and must be non-null
                // whenever applications is.
                for(Filter filter: filters){
                    switch (filter.getFilterType()){
                        case STATUS:
                            qualifies = doesQualifiesCurrentStatusFilter(filter, applicationToAnalyze);

                            if(qualifies) {
                                applicationsByFilters.add(applicationToAnalyze);
                            }
                            break;
                    }
                }
            }
        }
        filteredApplications = applicationsByFilters;
        return applicationsByFilters;
    }


    /*
    * Returns true if the application's hiring status matches a selected option of the status filter
    * 
    * */
    private boolean doesQualifiesCurrentStatusFilter(Filter filter, Application application) {
        boolean isPending = false;
        boolean isCompleted = false;

        // An application without a hiring status never passes the status filter.
        if(application.getHiringStatus() == null)
            return false;

        ArrayList<FilterOption> options = filter.getFilterOptions();
        // Example: status "hired" with COMPLETED selected gives true; "pending" with only
        // COMPLETED selected gives false. Statuses other than the four compared here never
        // qualify.
        for(FilterOption option: options){
            switch (option.getFilterOptionType()){
                case PENDING:
                    if(application.getHiringStatus().equals("pending") && option.isSelected())
                        isPending = true;
                    break;
                case COMPLETED:
                    if((application.getHiringStatus().equals("approved")
                        || application.getHiringStatus().equals("dismissed")
                            || application.getHiringStatus().equals("hired"))
                            && option.isSelected())
                        isCompleted = true;
                    break;
            }
        }

        return isPending || isCompleted;
    }

    public ArrayList<Application> getFilteredApplicationList(){
        return filteredApplications;
    }

    public boolean isAllApplicationsFetched(){
        return allApplicationsFetched;
    }

    /**
     * Returns {pending, completed} once every page is fetched, else null. Reviewers get {all, 0}.
     * Otherwise the first option of the STATUS filter is taken to be PENDING: if it is selected,
     * the filtered list counts as pending and the rest as completed, else the reverse. Example: 10
     * applications, pending selected, 4 filtered gives {4, 6}.
     */
    public int[] getApplicationStatusCounts(){
        if(allApplicationsFetched){
            int[] applicationStatusCounts = new int[2];
            if(OrganizationManager.getInstance(context).getCurrentOrganization().getActiveTeam().getRole() == Team.Role.REVIEWER) {
                applicationStatusCounts[0] = applications.size();
                applicationStatusCounts[1] = 0;
                return applicationStatusCounts;
            }
            // With no applications loaded the counts stay {0, 0}.
            if(applications != null){
                for(Filter filter: filters){
                    switch (filter.getFilterType()){
                        case STATUS:
                            FilterOption pendingFilterOption = filter.getFilterOptions().get(0);
                            if(pendingFilterOption.getFilterOptionType().equals(FilterOption.FilterOptionType.PENDING)
                                    && pendingFilterOption.isSelected()){
                                applicationStatusCounts[0] = filteredApplications.size();
                                applicationStatusCounts[1] = applications.size() - filteredApplications.size();
                            }else{
                                applicationStatusCounts[0] = applications.size() - filteredApplications.size();
                                applicationStatusCounts[1] = filteredApplications.size();
                            }
                            break;
                    }
                }
            }
            return applicationStatusCounts;
        }else
            return null;
    }

    @Override
    public void onPositionListPopulated(ArrayList<Interview> positions) {
        this.positions = positions;
        if(positionListUpdatedListener != null)
            positionListUpdatedListener.onPositionListUpdated(getValidPositions(positions));
    }

    /**
     * Returns null while PositionManager is fetching. Otherwise the stored positions are replaced
     * by the filtered PositionManager list, which later selection checks then use; if
     * PositionManager has none, the earlier list is returned.
     */
    public ArrayList<Interview> getPositionList(){
        if(PositionManager.getInstance(context).isFetching()){
            return null;
        }else{
            if(PositionManager.getInstance(context).getPositions() != null){
                positions = getValidPositions(PositionManager.getInstance(context).getPositions());
            }
            return positions;
        }
    }

    private ArrayList<Interview> getValidPositions(ArrayList<Interview> positionList){
        // Only the list is copied; the Interview objects are shared, so selection flags set on
        // them are seen by every holder.
        ArrayList<Interview> positionCopy = new ArrayList<Interview>(positionList);
        ArrayList<Interview> validPositions = new ArrayList<Interview>();
        for(Interview position: positionCopy){
            if(position.getTotalApplications() > 0){
                validPositions.add(position);
            }
        }
        return validPositions;
    }

    @Override
    public void onLogout() {
        stopAllTasks();
    }

    private void stopAllTasks(){
        if(getApplicationsTask != null){
            getApplicationsTask.cancel(true);
        }
        if(getApplicationsByPositionTask != null){
            getApplicationsByPositionTask.cancel(true);
        }
    }

    /**
     * Expects the changed Application as a Parcelable under "APPLICATION". Matches by id in the
     * filtered list, whose elements are the same objects as in applications, so the seen flag and
     * new status reach the full list too. The list is then filtered again, so an application whose
     * new status no longer matches drops out.
     */
    public void updateApplication(Intent data){
        if(filteredApplications != null){
            if(data != null && data.getExtras() != null){
                Application updatedApplication = data.getExtras().getParcelable("APPLICATION");
                String updatedApplicationId = updatedApplication.getId();
                for(Application application: filteredApplications) {
                    if(application.getId().equals(updatedApplicationId)) {
                        application.setSeen(true);
                        application.setHiringStatus(updatedApplication.getHiringStatus());
                    }
                }
                applicationListPopulatedListener.onApplicationListUpdated(getApplicationListByFilters());
                // Exhausted is sent again so the listener does not treat the update as a reason to
                // expect more pages.
                if(isAllApplicationsFetched())
                    applicationListPopulatedListener.onApplicationListExhausted();
            }
        }
    }

    /**
     * Only stored here; callers use it to know whether this instance is already registered as a
     * LogoutListener.
     */
    public void setLogoutListenerRegistered(boolean isLogoutListenerRegistered){
        this.isLogoutListenerRegistered = isLogoutListenerRegistered;
    }

    public boolean isLogoutListenerRegistered(){
        return isLogoutListenerRegistered;
    }

    /**
     * Populated is sent for a refresh's first page or a re-filtered cached list, updated for later
     * pages and edits, exhausted once no next link remains.
     */
    public interface ApplicationListPopulatedListener{
        void onApplicationListPopulated(ArrayList<Application> applications);
        void onApplicationListUpdated(ArrayList<Application> applications);
        void onApplicationListExhausted();
    }

    public interface PositionListUpdatedListener{
        void onPositionListUpdated(ArrayList<Interview> positions);
    }

    public interface ErrorListener{
        /**
         * finish is true for fetch failures and false for organization errors and expiry.
         */
        void onError(APIException exception, boolean finish);
    }

    @Override
    public void onOrganizationError(APIException e) {
        errorListener.onError(e, false);
    }

    /**
     * Checks the organization currently held by OrganizationManager, not the field of this class,
     * and reports expiry as HTTP_STATUS_EXPIRED with finish false.
     */
    public void validateOrganization(){
        Organization organization = OrganizationManager.getInstance(context).getCurrentOrganization();
        if(organization == null)
            return;
        if(organization.isExpired()){
            onOrganizationError(new APIException(Commons.HTTP_STATUS_EXPIRED, context, null));
        }
    }
}
