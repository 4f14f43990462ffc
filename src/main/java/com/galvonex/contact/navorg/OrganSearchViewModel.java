/*
 * Keeps the state of an organisation search as LiveData: a loading flag, the persons found so far
 * and the departments that match. startSearch sets the org id and keyword and empties the person
 * list. loadPersons then asks for the next page, starting at the list's current size, and appends
 * it. loadDepartments fetches the matching departments in one call. Each reply is checked against
 * the keyword it was sent with and is ignored once a newer keyword has replaced it. The methods
 * use setValue, which LiveData only allows on the main thread.
 */
package com.galvonex.contact.navorg;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.navorg.model.OrganSearchDepartmentsResult;
import com.galvonex.contact.navorg.model.OrganSearchPersonsResult;
import com.galvonex.contact.request.OrganSearchGetDepartmentsRequest;
import com.galvonex.contact.request.OrganSearchGetPersonsRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation search: the people found so far in a department (loaded a page at a time) and
 * the departments whose name matches. A reply to an older search is dropped.
 */
public class OrganSearchViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<List<PersonDetail>> searchPrePersons = new MutableLiveData<>();
    private final MutableLiveData<List<OrgInfo>> departments = new MutableLiveData<>();
    /**
     * These start as empty strings, not null, so searched.equals(keyword) in the callbacks always
     * has a non-null receiver.
     */
    private String orgId = "";
    private String keyword = "";
    /**
     * Copied from the last page's hasMore. It turns false after a new search or a failed page, so
     * the list stops asking for more.
     */
    private boolean hasMore;

    public OrganSearchViewModel(@NonNull Application application) {
        super(application);
        // Seeding an empty list makes the first page start at offset 0 and gives onSuccess a value
        // to copy.
        searchPrePersons.setValue(new ArrayList<PersonDetail>());
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<PersonDetail>> getSearchPrePersons() {
        return searchPrePersons;
    }

    public MutableLiveData<List<OrgInfo>> getDepartments() {
        return departments;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Starts a new search: what was found before is dropped.
     */
    public void startSearch(String orgId, String keyword) {
        this.orgId = orgId == null ? "" : orgId;
        this.keyword = keyword == null ? "" : keyword;
        hasMore = false;
        // Emptying the list makes the next loadPersons start again at offset 0. The departments
        // value is not cleared here.
        searchPrePersons.setValue(new ArrayList<PersonDetail>());
    }

    /**
     * Loads the next page of people, starting after those already found.
     */
    public void loadPersons() {
        final String searched = keyword;
        // The offset is the number of persons already held. With 20 loaded, the next request
        // begins at 20.
        int begin = searchPrePersons.getValue() == null ? 0 : searchPrePersons.getValue().size();
        loading.setValue(true);
        NetworkManager.getInstance().enqueue(new OrganSearchGetPersonsRequest(orgId, searched, begin,
                new Response.ResponseCallback<OrganSearchPersonsResult>() {
                    @Override
                    protected void onSuccess(OrganSearchPersonsResult result) {
                        // A reply sent with a different keyword belongs to an older search. It is
                        // dropped, leaving the list, hasMore and the loading flag to the current
                        // search.
                        if (!searched.equals(keyword)) {
                            return;
                        }
                        // A new list is built and set, instead of adding to the held one, so
                        // observers receive a changed value. Earlier persons come first, then the
                        // page in the order the server sent it.
                        List<PersonDetail> persons = new ArrayList<>(searchPrePersons.getValue());
                        persons.addAll(result.getPersons());
                        hasMore = result.isHasMore();
                        searchPrePersons.setValue(persons);
                        loading.setValue(false);
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        if (!searched.equals(keyword)) {
                            return;
                        }
                        // A failed page ends paging for this search but keeps the persons already
                        // found.
                        hasMore = false;
                        loading.setValue(false);
                    }
                }));
    }

    public void loadDepartments() {
        final String searched = keyword;
        // Departments are not paged and raise no loading flag. Only onSuccess is handled, so a
        // failure leaves the previous value in place.
        NetworkManager.getInstance().enqueue(new OrganSearchGetDepartmentsRequest(searched, orgId,
                new Response.ResponseCallback<OrganSearchDepartmentsResult>() {
                    @Override
                    protected void onSuccess(OrganSearchDepartmentsResult result) {
                        if (searched.equals(keyword)) {
                            departments.setValue(result.getOrgList());
                        }
                    }
                }));
    }
}
