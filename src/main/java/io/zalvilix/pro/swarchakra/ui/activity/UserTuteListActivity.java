/*
 * onCreate shows the layout, registers with the bus and asks TutorialModel for the list in the
 * current language. The success handler hides the progress bar and fills the list through
 * BriefTuteListBaseAdapter. The fail handler hides the progress bar and shows a toast. onDestroy
 * unregisters from the bus.
 */
package io.zalvilix.pro.swarchakra.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.api.GetUserTutorialListFail;
import io.zalvilix.pro.swarchakra.events.api.GetUserTutorialListSuccess;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.ui.adapter.BriefTuteListBaseAdapter;
import io.zalvilix.pro.swarchakra.util.LangUtils;
import io.zalvilix.pro.swarchakra.util.ToastUtils;

/**
 * Lists the signed-in user's tutorials in LangUtils.langCode; tapping a title opens that tutorial.
 * A failed request (not signed in, no server, no tutorials) shows a toast.
 */
public class UserTuteListActivity extends BaseActivity {

    /**
     * Set in onCreate; the handlers use these two views, so they depend on onCreate having run
     * first.
     */
    ListView tuteList;
    ProgressBar tuteListLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tippiepro_activity_user_tute_list);

        tuteList = (ListView) findViewById(R.id.tuteList);
        tuteListLoad = (ProgressBar) findViewById(R.id.tuteListLoad);

        // Registered before the request, because without a login the fail event is posted at once.
        BusBuilder.getBus().register(this);
        TutorialModel.getUserTutorialList(this, LangUtils.langCode);
    }

    @Subscribe
    public void onGetUserTutorialListSuccess(GetUserTutorialListSuccess e) {
        tuteListLoad.setVisibility(View.GONE);
        // The adapter takes the event's list as it is; no copy or filtering happens here.
        tuteList.setAdapter(new BriefTuteListBaseAdapter(this, e.getTutorials()));
    }

    @Subscribe
    public void onGetUserTutorialListFail(GetUserTutorialListFail e) {
        tuteListLoad.setVisibility(View.GONE);
        // The progress bar is hidden on failure too, so it never spins once an answer has come.
        ToastUtils.show(this, R.string.tippiepro_error_failed_to_load_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus no longer calls into the destroyed
        // activity.
        BusBuilder.getBus().unregister(this);
    }
}
