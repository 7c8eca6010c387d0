/*
 * Builds the gesture animation cache for one tutorial off the main thread through the GestureUtils
 * instance. It then posts BuildGestureTaskSuccess, carrying that instance, from the main thread.
 */
package io.zalvilix.pro.swarchakra.tasks;

import android.content.Context;
import android.os.AsyncTask;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.core.BuildGestureTaskSuccess;
import io.zalvilix.pro.swarchakra.tasks.params.BuildAnimTaskParams;
import io.zalvilix.pro.swarchakra.util.GestureUtils;

public class BuildGestureCache extends AsyncTask<BuildAnimTaskParams, Void, Void> {

    GestureUtils mGestureUtils;

    @Override
    protected Void doInBackground(BuildAnimTaskParams... params) {
        Context context = params[0].getContext();
        Tutorial tutorial = params[0].getTutorial();

        try {
            mGestureUtils = GestureUtils.getInstance(context);
            mGestureUtils.buildAnimCache(tutorial);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        BusBuilder.getBus().post(new BuildGestureTaskSuccess(mGestureUtils));
    }
}
