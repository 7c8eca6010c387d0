/*
 * Zips the files TutorialModel lists for a tutorial directory into one archive at the given path,
 * off the main thread. It posts no event, and an IOException is only printed, so callers get no
 * result from this task.
 */
package io.zalvilix.pro.swarchakra.tasks;

import android.content.Context;
import android.os.AsyncTask;

import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.tasks.params.ZipTutorialParams;
import io.zalvilix.pro.swarchakra.util.FileUtils;

import java.io.IOException;

public class ZipTutorial extends AsyncTask<ZipTutorialParams, Void, Void> {
    @Override
    protected Void doInBackground(ZipTutorialParams... params) {
        String tuteDir = params[0].getTuteDir();
        Context context = params[0].getContext();
        String zipFilePath = params[0].getZipFilePath();

        try {
            FileUtils.zip(TutorialModel.getFileList(tuteDir, context), zipFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
