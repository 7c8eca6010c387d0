/*
 * Loads a tutorial in one language off the main thread and posts the outcome on the bus. In edit
 * mode it only extracts the tutorial into the cache and reports the path. In any other mode it
 * opens the Tutorial object and reports it along with the language, mode and context. A null
 * language or an IOException leaves the result null, which onPostExecute turns into
 * OpenTutorialFail carrying the id, language and mode.
 */
package io.zalvilix.pro.swarchakra.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.otto.Bus;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.core.OpenTutorialFail;
import io.zalvilix.pro.swarchakra.events.core.OpenTutorialSuccess;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.tasks.params.OpenTutorialParams;

import java.io.IOException;

public class OpenTutorial extends AsyncTask<OpenTutorialParams, Void, Void> {

    Context context;
    int mode;
    long tuteId;
    String langCode;
    Tutorial tutorial;
    String tutePath;
    int position;

    @Override
    protected Void doInBackground(OpenTutorialParams... params) {
        context = params[0].getContext();
        mode = params[0].getMode();
        tuteId = params[0].getTuteId();
        langCode = params[0].getLangCode();
        position = params[0].getPosition();


        // Edit mode only extracts the tutorial into the cache and reports its path
        if (mode == TutorialModel.EDIT_MODE) {
            try {
                // With no language, nothing is attempted and the request ends as a failure.
                if (langCode != null)
                    tutePath = TutorialModel.extractToCacheFromBase(tuteId, langCode, context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (langCode != null)
                    tutorial = TutorialModel.openTutorial(tuteId, langCode, context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Bus bus = BusBuilder.getBus();
        // The mode is checked again here because each branch stores its result in a different
        // field.
        if (mode == TutorialModel.EDIT_MODE) {
            if (tutePath != null) {
                // Success in edit mode carries only the extracted path and the requested position.
                bus.post(new OpenTutorialSuccess(tutePath, position));
            } else {
                bus.post(new OpenTutorialFail(tuteId, langCode, mode));
            }
        } else {
            if (tutorial != null) {
                bus.post(new OpenTutorialSuccess(tutorial, langCode, mode, context));
            } else {
                bus.post(new OpenTutorialFail(tuteId, langCode, mode));
            }
        }

    }
}
