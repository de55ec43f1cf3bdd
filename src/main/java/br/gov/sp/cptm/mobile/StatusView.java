/*
 * Fetches line statuses as a JSON array over HTTP, parses and sorts them, and shows them in an
 * expandable list with a header row before each group of one line type, or an error panel instead.
 * loadStatus cancels any earlier request, shows a progress dialog and issues the GET, and its
 * response handler either builds the rows and a new adapter or fills in the error panel.
 * statusList and adapterList live in the retained fragment, so onCreateView can show them again in
 * a view built anew. After a non-empty list appears, the in-app review flow is requested with a
 * delay. onPause, onStop and onDestroy each cancel any request in flight and dismiss the dialog.
 */
package br.gov.sp.cptm.mobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.sp.cptm.mobile.helpers.JSONHelper;
import br.gov.sp.cptm.mobile.helpers.LineStatusTypeComparator;
import br.gov.sp.cptm.mobile.model.LineStatus;
import br.gov.sp.cptm.mobile.view.StatusListExpandableAdapter;
import br.gov.sp.cptm.mobile.view.StatusListRow;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class StatusView extends Fragment {

    private ExpandableListView lv;
    private StatusListExpandableAdapter adapter;
    private List<LineStatus> statusList;
    private AsyncHttpClient client;
    // loopj 1.4.4 holds a response handler only weakly while its answer waits for the main
    // thread; this keeps the handler of the request in flight until then.
    private JsonHttpResponseHandler responseHandler;
    private ProgressDialog pdialog;
    private List<StatusListRow> adapterList;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;
    private ViewGroup errorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps statusList and adapterList across a configuration change,
        // which the reattach check below depends on.
        setRetainInstance(true);
        this.inflater = inflater;
        this.container = container;

        // The dialog is built per view because it belongs to the activity that is current at that
        // moment.
        this.pdialog = new ProgressDialog(getActivity());
        pdialog.setCancelable(true);
        pdialog.setMessage(getString(R.string.loading_text));

        rootView = inflater.inflate(R.layout.status_view, container, false);

        lv = rootView.findViewById(R.id.lineList);
        View footerView = inflater.inflate(R.layout.status_view_footer, null);
        // The footer is added before any adapter is set, as older ListView versions require.
        lv.addFooterView(footerView);
        lv.setVisibility(View.VISIBLE);

        errorLayout = rootView.findViewById(R.id.errorLayout);
        errorLayout.setVisibility(View.GONE);

        // A view built anew for a kept list, as after a rotation, shows it again.
        if (statusList != null)
            lv.setAdapter(adapter = new StatusListExpandableAdapter(getActivity(), adapterList));

        return rootView;
    }

    /**
     * Loads only while attached and while no list is held. A failed request or a parse error
     * leaves statusList null, so a later call tries again. An empty parsed list is kept, so a
     * later call does not reload it.
     */
    public void showList(){

        if(getActivity() != null)
            if(statusList == null)
                loadStatus();

    }

    public void loadStatus(){

        // Drops any request in flight before starting a new one.
        cancelRequest();

        // Clearing statusList here means a view rebuilt during the load does not reattach a
        // previous list, and showList will reload if this request never answers.
        statusList  = null;
        adapterList = new ArrayList<StatusListRow>();

        if(pdialog != null)
            pdialog.show();

        client = new AsyncHttpClient();
        // Timeout is 20000 ms, that is 20 s.
        client.setTimeout(20000);
        // Passing the activity as the request context is what lets cancelRequest cancel this
        // request by that same context.
        client.get(getActivity(), "http://apps.transit.example:8080/AppMobileService/api/LinhasMetropolitanasAppV3?versao=4", responseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onStart(){
                Log.i(getClass().getName(),"Connecting to status webserver..");
            }

            @Override
            public void onSuccess(JSONArray linhas) {

                Log.w(getClass().getName(), "Got " + linhas.length() + " LineStatus entries");

                if(pdialog != null)
                    pdialog.dismiss();

                // If parsing throws, statusList stays null and the branch below shows the
                // empty-list message.
                if(linhas != null){
                    try {
                        statusList = JSONHelper.parseLinesStatus(linhas, getActivity().getApplicationContext());
                    }
                    catch(JSONException e) {

                        Log.e(getClass().getName(), "JSONException", e); }
                    catch(java.io.IOException e) {

                        Log.e(getClass().getName(), "IOException", e); }
                    catch (Exception e){
                        Log.e(getClass().getName(), "Exception", e); }
                }

                // A null result and an empty list both take the else branch.
                if(statusList != null && !statusList.isEmpty()) {

                    lv.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                    // The header loop below only starts a section when the type differs from the
                    // previous entry, so entries of one type must sit together after this sort or
                    // that type gets more than one header.
                    Collections.sort(statusList, new LineStatusTypeComparator());

                    // The answer of a request cancelled by a new load can still arrive, so each
                    // answer starts its rows anew and two answers cannot both append to adapterList.
                    adapterList = new ArrayList<StatusListRow>();

                    String lastType = null;

                    // A section header row is added whenever the line type changes
                    for (LineStatus status: statusList)
                    {
                        // equalsIgnoreCase(null) is false, so the first entry always opens a
                        // section. For types A, A, B the rows are header A, A, A, header B, B,
                        // which makes five rows.
                        if(!status.getTrainLine().getType().equalsIgnoreCase(lastType))
                        {
                            StatusListRow header = new StatusListRow();
                            header.headerResource = R.layout.status_list_section_header;
                            header.headerTitle = status.getTrainLine().getType();
                            // A section header shows the update date of the first status in its
                            // group.
                            header.updateDate = status.getDateUpdated();
                            adapterList.add(header);

                            lastType = status.getTrainLine().getType();
                        }

                        StatusListRow row = new StatusListRow();

                        row.lineStatus = status;

                        adapterList.add(row);

                    }

                    adapter = new StatusListExpandableAdapter(getActivity(), adapterList);
                    lv.setAdapter(adapter);
                    // The review prompt is only scheduled after a non-empty list is shown.
                    handleReviewApp();


                }else {
                    // An empty or unparsable answer shows the empty-list text and hides the
                    // description, while a network failure below shows both.
                    TextView txtError = rootView.findViewById(R.id.txtError);
                    txtError.setText(getActivity().getString(R.string.empty_list));

                    TextView txtErrorDescription = rootView.findViewById(R.id.txtErrorDescription);
                    txtErrorDescription.setVisibility(View.GONE);

                    lv.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

            }



            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if(pdialog != null)
                    pdialog.dismiss();

                ((TextView) rootView.findViewById(R.id.txtError)).setText(R.string.error_title);
                rootView.findViewById(R.id.txtErrorDescription).setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

                Log.w(getClass().getName(), "Failed to connect to status webserver..", error);

            }

        });
    }


    /**
     * Cancels, interrupting if running, every request this client started with the current
     * activity as context, and dismisses the dialog. It is called before each load and from
     * onPause, onStop and onDestroy.
     */
    private void cancelRequest(){
        if(client != null)
            client.cancelRequests(getActivity(), true);
        if(pdialog != null)
            pdialog.dismiss();
    }


    /**
     * Waits 2000 ms (2 s) on the main thread after the list appears before asking for the review
     * flow, which is skipped if the screen has been left by then.
     */
    private void handleReviewApp(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (getContext() != null)
                reviewApp();
        }, 2000);
    }
    /**
     * Asks the Play review manager for a ReviewInfo and, only when that task succeeds, launches
     * the review flow over the current activity with it. The Play library decides whether a dialog
     * is actually shown.
     */
    private void reviewApp() {

        ReviewManager manager = ReviewManagerFactory.create(getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
            } else {
                int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
            }
        });
    }


    @Override
    public void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the screen aborts a load in progress, so its handler never runs and statusList
        // stays null for the next showList.
        cancelRequest();
        super.onPause();
    }

    @Override
    public void onStop() {
        cancelRequest();
        super.onStop();
    }
}
