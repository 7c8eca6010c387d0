/*
 * Downloads the files that one language pack of a tutorial needs into the device cache, one
 * request at a time. onStartCommand resolves the tutorial's cache directory, makeDownloadList
 * turns the steps into a queue of gesture and image requests, and each DownloadFile task reports
 * back over the shared Otto bus. The bus handlers share mCurrentDownloads as the queue index and
 * mTotalDownloads as its length. Each result advances the index and starts the next request, and
 * the service stops once the index reaches the length. Each finished image is written back into
 * the tutorial, which is saved after every file.
 */
package io.zalvilix.pro.swarchakra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.zalvilix.pro.swarchakra.entity.core.Step;
import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.api.DownloadGestureFail;
import io.zalvilix.pro.swarchakra.events.api.DownloadGestureSuccess;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadCompleted;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadFailed;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.tasks.DownloadFile;
import io.zalvilix.pro.swarchakra.tasks.params.DownloadFileParams;
import io.zalvilix.pro.swarchakra.util.GestureUtils;
import io.zalvilix.pro.swarchakra.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheTutorialService extends Service {

    private final static String LOG_TAG = "CacheService";
    /**
     * Directory the tutorial's files go under. An existing cache directory is reused; otherwise
     * one is built from the cache root and the tutorial id, ending in a separator.
     */
    String mTuteDir;

    String mLangCode;

    /**
     * Length of the queue, set from downloadReqList at the end of makeDownloadList. It stays 0
     * while the list is being built, and the handlers rely on that to tell that phase apart.
     */
    int mTotalDownloads = 0;

    /**
     * Index of the next queued request. Each completed or failed result increments it, so it also
     * counts finished requests.
     */
    int mCurrentDownloads = 0;

    /**
     * Pack chosen by mLangCode; its steps are the ones downloaded and updated.
     */
    TuteLangPack mTuteLangPack;

    Tutorial mTutorial = null;

    long tuteId;

    /**
     * Requests in step order. A step can add a gesture request before its image request.
     */
    ArrayList<DownloadFileParams> downloadReqList = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is not bindable and is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        System.out.println("onCreate");
        super.onCreate();
        // Registering here lets the @Subscribe handlers below receive results from DownloadFile
        // tasks; onDestroy unregisters.
        Bus bus = BusBuilder.getBus();
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        // The intent must carry a parcelable tutorial under "tute" and the pack's language under
        // "langCode".
        mTutorial = intent.getParcelableExtra("tute");
        mLangCode = intent.getStringExtra("langCode");
        mTuteLangPack = mTutorial.getSingleLangPack(mLangCode);
        // isInCache returns null when the tutorial has no cache entry yet. In that case a
        // directory such as the cache root plus "7" and a separator is created for id 7.
        mTuteDir = TutorialModel.isInCache(mTutorial.getId(), getApplicationContext());
        if (mTuteDir == null) {
            mTuteDir = TutorialModel.getCacheTuteDir(getApplicationContext()) + mTutorial.getId() + File.separator;
            File dir = new File(mTuteDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        makeDownloadList();

        // Only the first request starts here. Each later one is started by the handler that
        // receives the previous result, so at most one download runs at a time.
        if (mTotalDownloads > 0 && mCurrentDownloads < mTotalDownloads)
            new DownloadFile().execute(downloadReqList.get(mCurrentDownloads));
        // If the process is killed before stopSelf, the system restarts the service with this same
        // intent, and the queue is rebuilt from the start.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Rebuilds the queue from the pack's steps. Images already on disk are posted as completed and
     * steps with no image as failed, right away. Because Otto delivers these during the post, the
     * handlers see mTotalDownloads at 0 and neither start a download nor stop the service.
     */
    public void makeDownloadList() {
        System.out.println("makeDownloadList");
        mCurrentDownloads = 0;
        mTotalDownloads = 0;
        downloadReqList.clear();
        List<Step> stepList = mTuteLangPack.getStep();
        Iterator<Step> stepItr = stepList.iterator();
        // Announcements carry this 0-based index into the step list. Queued image requests carry
        // step.getId() - 1 instead.
        int position = 0;
        while (stepItr.hasNext()) {
            Step step = stepItr.next();

            // Queue the step's gesture (file type GESTURE) if it is not yet on disk
            if (step.getGesture() != null) {
                String gestureType = step.getGesture().getType();
                // A blank or "none" type means the step has no gesture.
                if (gestureType != null && !gestureType.trim().isEmpty() && !gestureType.equals("none")) {

                    // A gesture already on disk is not queued again.
                    if (!GestureUtils.isGestureDownloaded(gestureType, getApplicationContext())) {
                        String downloadURL = GestureUtils.getDownloadURL(gestureType);
                        String gestureDir = GestureUtils.getGestureDir(gestureType, getApplicationContext());

                        downloadReqList.add(
                                new DownloadFileParams(
                                        gestureType,
                                        downloadURL,
                                        gestureDir,
                                        DownloadFileParams.GESTURE,
                                        this
                                )
                        );
                    }
                }

            }


            String imgPath = step.getImg();
            if (imgPath != null && !imgPath.trim().isEmpty() && !imgPath.equals("none")) {
                if (!step.isImgDownloaded()) {
                    downloadReqList.add(
                            new DownloadFileParams(
                                    mTutorial.getId(),
                                    mLangCode,
                                    imgPath,
                                    DownloadFileParams.IMG,
                                    step.getId() - 1,
                                    this
                            )
                    );
                } else {
                    // Announcing the image as completed makes onFileDownloaded mark the step and
                    // save the tutorial.
                    BusBuilder.getBus().post(
                            new FileDownloadCompleted(
                                    mTutorial.getId(),
                                    mLangCode,
                                    position,
                                    step.getImg(),
                                    DownloadFileParams.IMG
                            )
                    );
                }
            } else {
                // A step with no image is reported as a failed image (type IMG).
                BusBuilder.getBus().post(
                        new FileDownloadFailed(
                                mTutorial.getId(),
                                mLangCode,
                                position,
                                DownloadFileParams.IMG
                        )
                );
            }
            position++;
        }
        // Counts only the requests actually queued, gestures and images together. The files
        // announced above have already advanced the index, so it starts the queue again from 0.
        mTotalDownloads = downloadReqList.size();
        mCurrentDownloads = 0;
    }


    /**
     * Handles an image finished either by DownloadFile or by the announcement in makeDownloadList;
     * events for other tutorials or languages are ignored. The step is marked first so that the
     * count includes this file. With 3 queued, the third result brings the count to 3, sets the
     * complete flag before the save, starts nothing and stops the service.
     */
    @Subscribe
    public void onFileDownloaded(FileDownloadCompleted e) {
        System.out.println("onFileDownloaded");
        if (e.getTuteId() == mTutorial.getId()) {
            if (e.getLangCode().equals(mLangCode)) {
                setFileAsDownloaded(e.getFileType(), e.getPosition(), e.getPath());
                try {
                    if (mCurrentDownloads == mTotalDownloads) {
                        mTutorial.setIsDownloadComplete(true);
                    }

                    // The tutorial is saved after every file, not only at the end, so its stored
                    // step paths follow each download.
                    TutorialModel.update(this, mTutorial, mTuteDir, true);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (mCurrentDownloads < mTotalDownloads)
                    new DownloadFile().execute(downloadReqList.get(mCurrentDownloads));

                if (mCurrentDownloads == mTotalDownloads) {
                    stopSelf();
                }
            }
        }

    }


    /**
     * Only the failure of a step that has an image advances the queue. The notices for steps
     * without an image, posted from makeDownloadList, leave the counter alone. The failed step
     * keeps its remote path, and its downloaded flag stays unset.
     */
    @Subscribe
    public void onDownloadFailed(FileDownloadFailed e) {
        System.out.println("onDownloadFailed");

        if (e.getTuteId() == mTutorial.getId()) {
            if (e.getLangCode().equals(mLangCode)) {

                // The event's position indexes the pack's step list and must be within its range.
                Step step = mTuteLangPack.getStep().get(e.getPosition());

                if (e.getFileType() == DownloadFileParams.IMG) {
                    String img = step.getImg();
                    if (img != null && !img.trim().isEmpty() && !img.equals("none")) {
                        LogUtils.LOGE(LOG_TAG, "Step No" + e.getPosition() + " | IMG : Failed");
                        mCurrentDownloads++;
                    }
                }

                // While makeDownloadList runs the total is still 0, so a step without an image does
                // not stop the service before its queue is built.
                if (mTotalDownloads > 0 && mCurrentDownloads == mTotalDownloads) {
                    stopSelf();
                }

                if (mCurrentDownloads < mTotalDownloads)
                    new DownloadFile().execute(downloadReqList.get(mCurrentDownloads));
            }
        }
    }


    /**
     * Marks a finished file and advances the queue index. For images (type IMG) the step's image
     * path is replaced by the local path from the event.
     */
    void setFileAsDownloaded(int fileType, int position, String path) {
        System.out.println("setFileAsDownloaded");

        if (fileType == DownloadFileParams.IMG) {
            Step step = mTuteLangPack.getStep().get(position);
            step.setIsImgDownloaded(true);
            step.setImg(path);
        }
        mCurrentDownloads++;

    }


    @Subscribe
    public void onGestureDownloadComplete(DownloadGestureSuccess e) {
        System.out.println("notifyFailedToOpen");
        GestureUtils.setGestureDownloaded(e.getGestureType(), getApplicationContext());
        mCurrentDownloads++;
        if (mCurrentDownloads < mTotalDownloads) {
            new DownloadFile().execute(downloadReqList.get(mCurrentDownloads));
        }
        // The stop check runs after the start check, so only the last result stops the service.
        // With 2 queued, the second result makes the index 2, starts nothing and stops.
        if (mCurrentDownloads == mTotalDownloads) {
            stopSelf();
        }

    }


    /**
     * A failed gesture advances the index and starts the next request, like a finished one.
     */
    @Subscribe
    public void onGestureDownloadFail(DownloadGestureFail e) {
        System.out.println("onGestureDownloadFail");
        mCurrentDownloads++;
        if (mCurrentDownloads < mTotalDownloads) {
            new DownloadFile().execute(downloadReqList.get(mCurrentDownloads));
        }
        if (mCurrentDownloads == mTotalDownloads) {
            stopSelf();
        }
    }


    @Override
    public void onDestroy() {
        System.out.println("onDestroy");
        super.onDestroy();
        Bus bus = BusBuilder.getBus();
        // Unregistering means a stopped service receives no more bus events.
        bus.unregister(this);
    }
}
