/*
 * Every method repeats @Subscribe on an override that only calls the parent's version. As a
 * result, events posted on the bus reach the same handlers in IntroTuteViewActivity when this
 * class is the registered object. None of the behaviour lives here.
 */
package io.zalvilix.pro.swarchakra.ui.activity;

import com.squareup.otto.Subscribe;

import io.zalvilix.pro.swarchakra.events.api.GetTutorialDetailFailEvent;
import io.zalvilix.pro.swarchakra.events.api.GetTutorialDetailSuccessEvent;
import io.zalvilix.pro.swarchakra.events.core.BuildGestureTaskSuccess;
import io.zalvilix.pro.swarchakra.events.core.BuildVoiceTipFail;
import io.zalvilix.pro.swarchakra.events.core.BuildVoiceTipSuccess;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadCompleted;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadFailed;
import io.zalvilix.pro.swarchakra.events.core.OpenTutorialFail;
import io.zalvilix.pro.swarchakra.events.core.OpenTutorialSuccess;
import io.zalvilix.pro.swarchakra.events.core.StepImgLoaded;

/**
 * The default tutorial viewer (ZalvilixSDK.TYPE_DEFAULT); it shows a tutorial the same way as
 * IntroTuteViewActivity. Otto registers only the @Subscribe methods declared on the registered
 * object's own class, not inherited ones, so each subscriber is declared again here and handed to
 * the viewer's.
 */
public class TuteViewActivity extends IntroTuteViewActivity {

    @Subscribe
    @Override
    public void onGetTutorialDetailSuccess(GetTutorialDetailSuccessEvent e) {
        super.onGetTutorialDetailSuccess(e);
    }

    @Subscribe
    @Override
    public void onGetTutorialDetailFail(GetTutorialDetailFailEvent e) {
        super.onGetTutorialDetailFail(e);
    }

    @Subscribe
    @Override
    public void onOpenTutorialSuccess(OpenTutorialSuccess e) {
        super.onOpenTutorialSuccess(e);
    }

    @Subscribe
    @Override
    public void onOpenTutorialFail(OpenTutorialFail e) {
        super.onOpenTutorialFail(e);
    }

    @Subscribe
    @Override
    public void onFileDownloaded(FileDownloadCompleted downloadComplete) {
        super.onFileDownloaded(downloadComplete);
    }

    @Subscribe
    @Override
    public void onDownloadFailed(FileDownloadFailed downloadFailed) {
        super.onDownloadFailed(downloadFailed);
    }

    /**
     * Otto requires each subscriber to be public and to take exactly one parameter, the event type
     * it receives.
     */
    @Subscribe
    @Override
    public void onStepImgLoaded(StepImgLoaded stepImgLoaded) {
        super.onStepImgLoaded(stepImgLoaded);
    }

    @Subscribe
    @Override
    public void onAnimCacheBuilt(BuildGestureTaskSuccess buildGestureTaskSuccess) {
        super.onAnimCacheBuilt(buildGestureTaskSuccess);
    }

    @Subscribe
    @Override
    public void onVoiceTipPrepared(BuildVoiceTipSuccess buildVoiceTipSuccess) {
        super.onVoiceTipPrepared(buildVoiceTipSuccess);
    }

    /**
     * Like the others, this adds nothing before or after the parent call, so the parent's handling
     * of each event is what this viewer does.
     */
    @Subscribe
    @Override
    public void onVoiceTipPrepareFailed(BuildVoiceTipFail buildVoiceTipFail) {
        super.onVoiceTipPrepareFailed(buildVoiceTipFail);
    }
}
