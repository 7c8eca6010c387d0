/*
 * Fetches one queued file over HTTP with the shared OkHttp client and reports the outcome on the
 * bus. doInBackground picks the destination from the request type and skips the network when the
 * file already exists. Otherwise it streams the body to disk, and it leaves FULL or
 * CODE_DOWNLOAD_ERROR in progress. onPostExecute reads that code on the main thread. Gesture
 * archives are unzipped, marked downloaded, loaded and deleted before DownloadGestureSuccess,
 * while tutorial files produce FileDownloadCompleted with the saved path or FileDownloadFailed.
 * One instance serves one request, and its fields carry state from the background step to the
 * result step.
 */
package io.zalvilix.pro.swarchakra.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import io.zalvilix.pro.swarchakra.api.service.APIBuilder;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.api.DownloadGestureFail;
import io.zalvilix.pro.swarchakra.events.api.DownloadGestureSuccess;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadCompleted;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadFailed;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.tasks.params.DownloadFileParams;
import io.zalvilix.pro.swarchakra.util.FileUtils;
import io.zalvilix.pro.swarchakra.util.GestureUtils;
import io.zalvilix.pro.swarchakra.util.LogUtils;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Downloads one file per execution. Type GESTURE is a gesture zip that is unzipped into the gesture
 * directory and reported with gesture events. Other types are saved into the tutorial's cache
 * directory and reported with tuteId, langCode, position and type.
 */
public class DownloadFile extends AsyncTask<DownloadFileParams, Integer, Void> {

    /**
     * Upper bound in bytes on each read from the response into the sink's buffer; progress is
     * published once per such read.
     */
    public static final int DOWNLOAD_CHUNK_SIZE = 2048;
    String destPath = null;
    int position = -1;

    /**
     * Destination file for both request types: the archive for gestures, the saved file for
     * tutorial downloads.
     */
    File gestureZipFile = null;

    String gestureZipPath;
    String gestureDir;
    String gestureType;
    Context context;
    String downloadURL;

    int fileType;

    long tuteId;
    String langCode;

    /**
     * Outcome code read by onPostExecute. It starts at 0 and is set to FULL or CODE_DOWNLOAD_ERROR
     * when doInBackground returns normally.
     */
    int progress;

    final int FULL = -2;
    final int CODE_DOWNLOAD_ERROR = -3;


    @Override
    protected Void doInBackground(DownloadFileParams... params) {

        fileType = params[0].getFileType();
        context = params[0].getContext();

        // A GESTURE file is a gesture archive, anything else is a tutorial file
        if (fileType == DownloadFileParams.GESTURE) {
            gestureType = params[0].getGestureType();
            downloadURL = params[0].getDownloadURL();
            gestureDir = params[0].getGestureDir();
            context = params[0].getContext();
            position = params[0].getPosition();

            // The archive is saved in the gesture directory under the URL's file name, and
            // onPostExecute unzips it into that same directory.
            gestureZipPath = gestureDir + File.separator + FileUtils.getFileNameFromUrl(downloadURL);
            gestureZipFile = new File(gestureZipPath);

        } else {
            tuteId = params[0].getTuteId();
            langCode = params[0].getLangCode();
            // For tutorial files, the request's path is the URL to fetch.
            downloadURL = params[0].getPath();
            position = params[0].getPosition();
            // The tutorial's cache directory must already exist; CacheTutorialService creates it
            // before queuing. Without it, the request fails with no network call.
            String tuteDir = TutorialModel.isInCache(tuteId, context);
            if (tuteDir != null) {
                destPath = tuteDir + File.separator + FileUtils.getFileNameFromUrl(downloadURL);
                gestureZipFile = new File(destPath);
            } else {
                progress = CODE_DOWNLOAD_ERROR;
            }
        }

        if (progress != CODE_DOWNLOAD_ERROR) {
            if (!FileUtils.isDirectory(destPath)) {
                try {
                    // A file already on disk is taken as complete and reported as FULL without a
                    // request.
                    if (!gestureZipFile.exists()) {
                        Request request = new com.squareup.okhttp.Request.Builder().url(downloadURL).build();
                        OkHttpClient client = APIBuilder.getHttpClient();
                        Response response = client.newCall(request).execute();
                        ResponseBody responseBody = response.body();
                        // An error answer, such as 404, is a failed download, not the file.
                        if (!response.isSuccessful()) {
                            responseBody.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        long contentLength = responseBody.contentLength();
                        BufferedSource source = responseBody.source();
                        BufferedSink sink = Okio.buffer(Okio.sink(gestureZipFile));
                        long total = 0;
                        long read;
                        // read returns -1 at the end of the body.
                        while ((read = source.read(sink.buffer(), DOWNLOAD_CHUNK_SIZE)) != -1) {
                            total += read;
                            // With a contentLength of 10240, after 6144 bytes read the progress is
                            // 60. An unknown length (-1) or 0 publishes no progress.
                            if (contentLength > 0)
                                publishProgress((int) (100 * total / contentLength));
                        }
                        // close flushes the bytes gathered in the sink's buffer to the file.
                        sink.writeAll(source);
                        sink.close();
                    }
                    // Reached both after a download and when the file already existed.
                    progress = FULL;
                } catch (IOException e) {
                    progress = CODE_DOWNLOAD_ERROR;
                    // A part written before the failure would pass for the whole file next time.
                    FileUtils.deleteQuietly(gestureZipFile);
                    e.printStackTrace();
                }
            } else {
                progress = CODE_DOWNLOAD_ERROR;
                LogUtils.LOGE("DownloadFile", "Destination Path is directory not a file");
            }
        } else {
            LogUtils.LOGE("DownloadFile", "Tutorial Directory does not exist in cache.");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (fileType == DownloadFileParams.GESTURE) {
            if (progress == FULL) {
                try {
                    // The success event is posted only after unzipping, marking and loading all
                    // succeed. Any exception among them becomes DownloadGestureFail, and the
                    // archive then stays on disk.
                    FileUtils.unzip(gestureZipPath, gestureDir);
                    GestureUtils.setGestureDownloaded(gestureType, context);
                    GestureUtils gestureUtils = GestureUtils.getInstance(context);
                    gestureUtils.getAnimation(gestureType);
                    BusBuilder.getBus().post(new DownloadGestureSuccess(gestureType));
                    FileUtils.deleteQuietly(gestureZipFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    BusBuilder.getBus().post(new DownloadGestureFail(gestureType));
                } catch (Exception e) {
                    e.printStackTrace();
                    BusBuilder.getBus().post(new DownloadGestureFail(gestureType));
                }
            } else if (progress == CODE_DOWNLOAD_ERROR) {
                BusBuilder.getBus().post(new DownloadGestureFail(gestureType));
            }
        } else {
            // In CacheTutorialService, destPath becomes the step's new image path.
            if (progress == FULL)
                BusBuilder.getBus().post(new FileDownloadCompleted(tuteId, langCode, position, destPath, fileType));
            else if (progress == CODE_DOWNLOAD_ERROR)
                BusBuilder.getBus().post(new FileDownloadFailed(tuteId, langCode, position, fileType));
        }

    }
}
