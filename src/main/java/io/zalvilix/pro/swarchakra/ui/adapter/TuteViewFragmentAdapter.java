/*
 * Shows the screenshot of one tutorial step inside a pager-style page. create packs the step,
 * tutorial id and online flag into the arguments; onCreate reads them back and registers the
 * fragment on the Otto bus, and onDestroy unregisters it. If the step image is already downloaded,
 * onCreateView loads it with Glide at once; otherwise the page keeps spinning until a
 * StepImgDownloaded event for its zero-based page index arrives. Either load hides the progress
 * bar and, on success, posts StepImgLoaded with that same index.
 */
package io.zalvilix.pro.swarchakra.ui.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.otto.Subscribe;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.entity.core.Step;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.core.StepImgDownloaded;
import io.zalvilix.pro.swarchakra.events.core.StepImgLoaded;

public class TuteViewFragmentAdapter extends Fragment {

    /**
     * Argument keys written by create and read back in onCreate.
     */
    public static final String ARG_STEP = "step";
    public static final String ARG_IS_ONLINE = "isOnline";
    public static final String ARG_TUTE_ID = "tuteId";

    ImageView screenshot;
    LinearLayout errorMsg;
    TextView errorMsgContent;
    private ProgressBar progressBar;

    private Step step;
    private long tuteId;

    /**
     * Static, so it is shared by every instance, and each onCreate overwrites it with that
     * fragment's argument.
     */
    private static boolean isOnline;

    /**
     * Building through this factory is what gives onCreate its arguments; a fragment made with the
     * bare constructor has no arguments to read.
     */
    public static TuteViewFragmentAdapter create(long tuteId,
                                                Step stepInfo,
                                                boolean isOnline) {
        TuteViewFragmentAdapter tuteViewFragment = new TuteViewFragmentAdapter();

        Bundle args = new Bundle();
        args.putParcelable(ARG_STEP, stepInfo);
        args.putLong(ARG_TUTE_ID, tuteId);
        args.putBoolean(ARG_IS_ONLINE, isOnline);

        tuteViewFragment.setArguments(args);
        return tuteViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step arrives as a Parcelable copy through the arguments bundle.
        step = getArguments().getParcelable(ARG_STEP);
        tuteId = getArguments().getLong(ARG_TUTE_ID);
        // Registering here is paired with unregistering in onDestroy, so the fragment receives bus
        // events for its whole lifetime.
        isOnline = getArguments().getBoolean(ARG_IS_ONLINE);

        // Registering to otto bus
        BusBuilder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.tippiepro_tutorial_view_fragment,
                container,
                false);

        RelativeLayout stepView =
                (RelativeLayout) rootView.findViewById(R.id.step);

        // Step ids start at 1 and pages at 0, so a step with id 3 is tagged 2; events and
        // getPageNumber use the same offset.
        stepView.setTag(step.getId() - 1);

        progressBar = (ProgressBar)
                stepView.findViewById(R.id.stepLoad);
        // The bar spins until one of the Glide listeners below stops it and hides it.
        progressBar.setIndeterminate(true);

        screenshot = (ImageView) stepView.findViewById(R.id.screenshot);

        errorMsg = (LinearLayout) stepView.findViewById(R.id.error_msg);
        errorMsgContent = (TextView) errorMsg.findViewById(R.id.error_msg_content);

        // Only an image that is already downloaded is loaded here; otherwise the screenshot stays
        // empty until onImageLoaded handles the matching download event.
        if (step.isImgDownloaded()) {
            // dontTransform shows the image without Glide's default fit or crop transformation.
            Glide
                    .with(rootView.getContext())
                    .load(step.getImg())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e,
                                                   String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // On failure the bar is stopped and hidden, and the error text is set;
                            // the error container's visibility is left as the layout defines it.
                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);

                            errorMsgContent.setText(
                                    R.string.tippiepro_error_failed_to_load_image
                            );
                            // Returning false lets Glide carry on with its own failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            /*
                                Publishing event to the Bus
                             */
                            BusBuilder.getBus().post(new StepImgLoaded(step.getId() - 1));

                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);

                            // Returning false lets Glide put the loaded drawable into the
                            // screenshot view itself.
                            return false;
                        }
                    })
                    .dontTransform()
                    .into(screenshot);
        }
        return rootView;
    }

    /**
     * Otto delivers each StepImgDownloaded to every registered fragment, so each page compares the
     * event's position with its own index; with a step id of 3, only an event for position 2
     * triggers a load.
     */
    @Subscribe
    public void onImageLoaded(StepImgDownloaded e) {

        // Checking if event was for the right fragment
        if (e.getPosition() == step.getId() - 1) {
            // This load uses the event's context and mirrors the one in onCreateView, so the
            // progress, error and StepImgLoaded handling stay the same.
            Glide.with(e.getContext())
                    .load(step.getImg())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e,
                                                   String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);

                            errorMsgContent.setText(
                                    R.string.tippiepro_error_failed_to_load_image
                            );
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            /*
                               Publishing event to the Bus
                            */
                            BusBuilder.getBus().post(new StepImgLoaded(step.getId() - 1));

                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .dontTransform()
                    .into(screenshot);
        }
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the same zero-based index used for the view tag and for event matching.
     */
    public int getPageNumber() {
        return step.getId() - 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*
          De-queue from receiving the broadcasts
         */
        BusBuilder.getBus().unregister(this);
    }
}
