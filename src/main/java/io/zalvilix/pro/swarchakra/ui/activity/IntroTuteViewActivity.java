/*
 * Shows a tutorial as full-screen slides, one per step, each with a screenshot, an optional
 * animated gesture overlay, an optional HTML text tip and an optional voice tip. onCreate checks
 * the tutorial id and language code passed in the intent. It then loads the tutorial from the
 * cache, through a details request, or with a background open task, and each answer arrives on the
 * event bus in one of the @Subscribe handlers. setTutorial fills static fields that other classes
 * read and starts building the gesture animations; step images and audio come from a download
 * service when online, or from markFilesAsDownloaded when offline. launchIfReady starts the
 * slideshow once the animations are built and the current step's image and voice tip are settled,
 * after which page changes, buttons and swipes drive setGesture, setTextTip and playVoiceTip for
 * each step.
 */
package io.zalvilix.pro.swarchakra.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.entity.core.Gesture;
import io.zalvilix.pro.swarchakra.entity.core.GestureInfo;
import io.zalvilix.pro.swarchakra.entity.core.Step;
import io.zalvilix.pro.swarchakra.entity.core.Texttip;
import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.api.GetTutorialDetailFailEvent;
import io.zalvilix.pro.swarchakra.events.api.GetTutorialDetailSuccessEvent;
import io.zalvilix.pro.swarchakra.events.core.BuildGestureTaskSuccess;
import io.zalvilix.pro.swarchakra.events.core.BuildVoiceTipFail;
import io.zalvilix.pro.swarchakra.events.core.BuildVoiceTipSuccess;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadCompleted;
import io.zalvilix.pro.swarchakra.events.core.FileDownloadFailed;
import io.zalvilix.pro.swarchakra.events.core.OpenTutorialFail;
import io.zalvilix.pro.swarchakra.events.core.OpenTutorialSuccess;
import io.zalvilix.pro.swarchakra.events.core.StepImgDownloaded;
import io.zalvilix.pro.swarchakra.events.core.StepImgLoaded;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.service.CacheTutorialService;
import io.zalvilix.pro.swarchakra.tasks.BuildGestureCache;
import io.zalvilix.pro.swarchakra.tasks.BuildVoiceTip;
import io.zalvilix.pro.swarchakra.tasks.OpenTutorial;
import io.zalvilix.pro.swarchakra.tasks.params.BuildAnimTaskParams;
import io.zalvilix.pro.swarchakra.tasks.params.BuildVoiceTipParams;
import io.zalvilix.pro.swarchakra.tasks.params.DownloadFileParams;
import io.zalvilix.pro.swarchakra.tasks.params.OpenTutorialParams;
import io.zalvilix.pro.swarchakra.ui.adapter.TuteViewFragmentAdapter;
import io.zalvilix.pro.swarchakra.ui.view.MyTextView;
import io.zalvilix.pro.swarchakra.ui.view.OnSwipeTouchListener;
import io.zalvilix.pro.swarchakra.util.GestureUtils;
import io.zalvilix.pro.swarchakra.util.PackageUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IntroTuteViewActivity extends BaseActivity{

    /**
     * Step count of the selected language pack, set in setTutorial; the pager adapter's page
     * count, the Finish label and the swipe bounds all read it.
     */
    public static int num_steps = 0;
    /**
     * Static so other classes can reach the open tutorial; onDestroy clears both references.
     */
    public static TuteLangPack selected_langPack = null;
    public static Tutorial selected_tutorial = null;

    LinearLayout errorMsg;
    RelativeLayout navigationOptions;
    ProgressBar tuteLoad;
    String errorMessage;
    /**
     * Highest step index reached so far; initialize and both page-change callbacks only ever raise
     * it.
     */
    int maxStepCount = 0;

    private Button nextBtn;
    private Button previousBtn;
    GestureUtils mGestureUtils;

    //TUTE > LANG
    String mLangCode;
    String mRecId;
    /**
     * -1 means the intent carried no id, which onCreate treats as invalid input.
     */
    long mTuteId = -1;

    //TUTE > LANG > TEXTTIP
    MyTextView textTipView;
    Handler uiHandler;

    //MISC
    Bus bus;
    View decorView;
    /**
     * Defaults to true when the extra is missing; chooses between the cache/download path and the
     * local open task.
     */
    boolean isOnline = true;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Set once by launchIfReady after initialize; it blocks a second launch and keeps onResume
     * from playing audio before the slideshow exists.
     */
    boolean isTutorialLaunched = false;

    //Step data containers
    boolean[] stepImgStatus;//container to store the status of each step image
    boolean[] stepVoicetipStatus;//container to store the status of each step voicetip

    //TUTE > LANG > STEP > VOICETIP
    private HashMap<Integer, MediaPlayer> voicetips = new HashMap<>();//container stores voicetips of each step.
    private int mCurrentStep = 0;
    /**
     * currentMP is the player last passed to setAsCurrentMP; onStop, onPause and the stop/pause
     * helpers act only on it.
     */
    private MediaPlayer currentMP = null,previousMP = null;
    AudioManager audioManager;

    //Gesture
    ImageView gestureAnim;
    public static String appPackage;
    BuildGestureCache buildGestureCache;
    AnimationDrawable frameAnimation;

    PackageUtils packageUtils;

    boolean isAnimCacheBuilt = false;
    /**
     * When true, onDestroy leaves the gesture build task and the built animations untouched.
     */
    boolean isFloating = false;
    /**
     * These two flags record whether the current step's image and audio have either arrived or
     * failed; either outcome counts, so a failed download cannot stall the launch.
     */
    boolean isFirstImageDoneDownloading = false;
    boolean isFirstAudioDoneDownloading = false;
    boolean isFirstVoicetipLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tippiepro_activity_introductory_tutorial_view);

        decorView = getWindow().getDecorView();
        packageUtils = new PackageUtils(this);

        uiHandler = new Handler();

        //Register Bus to get notified of background events.
        BusBuilder.getBus().register(this);

        errorMessage = getString(R.string.tippiepro_error_failed_to_open);

        //Get extras to identify the tutorial.
        Intent incoming = getIntent();
        // Each extra has a default: -1 for the id and true for isOnline, so a missing extra is
        // caught by the checks below.
        mTuteId = incoming.getLongExtra("tuteId",-1);
        mLangCode = incoming.getStringExtra("langCode");
        isOnline = incoming.getBooleanExtra("isOnline",true);

        //Ensure tuteId and langCode passed are valid.
        boolean isValid = true;
        if(mTuteId == -1){
            errorMessage = getString(R.string.tippiepro_error_failed_to_open);
            isValid = false;
        }

        // A null, empty or whitespace-only language code is invalid; errorMessage keeps its
        // default failed-to-open text.
        if(mLangCode == null || mLangCode.trim().isEmpty()){
            isValid = false;
        }

        //Initialize ui
        tuteLoad = (ProgressBar)findViewById(R.id.tuteLoad);
        // The spinner keeps running until initialize or notifyFailedToOpen hides it.
        tuteLoad.setIndeterminate(true);

        mPager = (ViewPager)findViewById(R.id.pager);
        gestureAnim = (ImageView)findViewById(R.id.gestureAnim);

        textTipView = (MyTextView)findViewById(R.id.texttip);

        navigationOptions = (RelativeLayout)findViewById(R.id.navigation_options);

        previousBtn = (Button) findViewById(R.id.previous);
        nextBtn = (Button) findViewById(R.id.next);

        errorMsg = (LinearLayout)findViewById(R.id.error_msg);

        if(isValid){
            if( isOnline ){
                // isInCache returns the tutorial's cache directory, or null when it is not cached.
                String tuteDir = TutorialModel.isInCache(mTuteId, this);
                if(tuteDir != null){
                    //Tutorial found in cache.
                    //Reconstruct tutorial object from the cached tutorial
                    Tutorial cachedTute = TutorialModel.createTuteFromDir(tuteDir);

                    if(cachedTute != null){
                        //Ensure that the langcode we want exists in the tutorial
                        if( cachedTute.hasLangPack(mLangCode) ){
                            // A cached copy with the requested language is used as is; the
                            // download service is still started so it can fetch any step files not
                            // yet on disk.
                            setTutorial(cachedTute);
                            startCacheService();
                        }else{
                            // A cached copy without this language, or one that could not be
                            // rebuilt, falls back to a details request; the reply comes back
                            // through onGetTutorialDetailSuccess or onGetTutorialDetailFail.
                            TutorialModel.getTutorialDetails(mTuteId, mLangCode,TutorialModel.OPEN_MODE);
                        }
                    }else{
                        TutorialModel.getTutorialDetails(mTuteId, mLangCode,TutorialModel.OPEN_MODE);
                    }
                }else{
                    //Tutorial not found in cache
                    //Retrieve tutorial details
                    TutorialModel.getTutorialDetails(mTuteId, mLangCode,TutorialModel.OPEN_MODE);
                }
            }else{
                //Open the tutorial in the background
                new OpenTutorial().execute(new OpenTutorialParams(mTuteId,mLangCode,TutorialModel.OPEN_MODE,this));
            }
        }else{
            // Shows the error panel right away with errorMessage; no load is attempted.
            notifyFailedToOpen();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Android can drop these flags while the window lacks focus, so they are set again every
        // time focus returns to keep the viewer full screen.
        if(hasFocus) {
            //Immersive sticky fullscreen flags
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed runnable posted in initialize, which would otherwise call setGesture
        // on a pager that is set to null below.
        uiHandler.removeCallbacksAndMessages(null);
        if( buildGestureCache != null && !isFloating ) {
            // Called with false, so a running build is asked to stop but is not interrupted.
            buildGestureCache.cancel(false);
        }

        bus = BusBuilder.getBus();
        // Unregistering stops bus events from reaching this destroyed instance.
        bus.unregister(this);

        if(mGestureUtils != null && !isFloating) {
            mGestureUtils.flushAnimations();
        }

        // Must run before voicetips is set to null, because it walks that map to release every
        // player.
        releaseAllVoiceTips();

        voicetips = null;
        currentMP = null;

        // The static references are cleared so the closed tutorial is not kept alive after the
        // activity is gone.
        selected_tutorial = null;
        selected_langPack = null;
        mPager = null;
        mPagerAdapter = null;
        isAnimCacheBuilt = false;
        isFirstVoicetipLoaded = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback and the download service end whenever the viewer is no longer visible.
        if( currentMP != null && currentMP.isPlaying()){
            currentMP.stop();
        }

        stopCacheService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the download service, so the files still missing are fetched again.
        if( isOnline && selected_tutorial != null ){
            startCacheService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCurrentVoiceTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the current step's voice tip plays again from the start, but only once the
        // slideshow has launched.
        if( isTutorialLaunched ) {
            playVoiceTip(mCurrentStep);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //Store the selected tutorial and start building its gesture animations
    void setTutorial(Tutorial tute){

        selected_tutorial = tute;
        // The language pack chosen here fixes num_steps and the size of both status arrays, so
        // every later per-step lookup uses the positions of this pack's step list.
        selected_langPack = selected_tutorial.getSingleLangPack(mLangCode);
        num_steps =  selected_langPack.getStep().size();
        appPackage = selected_tutorial.getAppPackage();

        stepImgStatus = new boolean[num_steps];
        stepVoicetipStatus = new boolean[num_steps];

        initStepStatus(stepImgStatus);
        initStepStatus(stepVoicetipStatus);

        //building animations for gestures
        buildGestureCache = new BuildGestureCache();
        // The finished animations arrive as a BuildGestureTaskSuccess event in onAnimCacheBuilt,
        // which is one of the launch conditions.
        buildGestureCache.execute(new BuildAnimTaskParams(selected_tutorial,this));

    }

    void initStepStatus(boolean[] stepStatus){

        // Sets every entry to false; a newly allocated boolean array already holds false, so the
        // loop matters only if an array is reused.
        for(int i=0 ;i < stepStatus.length; i++){
            stepStatus[i] = false;
        }

    }

    @Subscribe
    public void onGetTutorialDetailSuccess(GetTutorialDetailSuccessEvent e) {

        //open mode: language pack request
        if (e.getMode() == TutorialModel.OPEN_MODE &&
                e.getTutorial().getId() == mTuteId &&
                e.getLangCode().equals(mLangCode)) {

            if( e.getTutorial() != null ){
                if( e.getTutorial().hasLangPack(mLangCode) ){
                    setTutorial(e.getTutorial());
                    // Started after setTutorial because the service intent carries
                    // selected_tutorial.
                    startCacheService();
                }else{
                    notifyFailedToOpen();
                }
            }else{
                notifyFailedToOpen();
            }

        }
    }

    @Subscribe
    public void onGetTutorialDetailFail(GetTutorialDetailFailEvent e){
        if (e.getMode() == TutorialModel.OPEN_MODE &&
                e.getTuteId() == mTuteId &&
                e.getLangCode().equals(mLangCode)) {

            // A failed details request is reported as a network problem rather than the generic
            // open failure.
            errorMessage = getString(R.string.tippiepro_error_check_network);
            notifyFailedToOpen();
        }
    }

    @Subscribe
    public void onOpenTutorialSuccess(OpenTutorialSuccess e){
        if (e.getMode() == TutorialModel.OPEN_MODE &&
                e.getTutorial().getId() == mTuteId &&
                e.getLangCode().equals(mLangCode)) {
            // Offline path: no download service is started, and the files are marked ready in
            // onAnimCacheBuilt through markFilesAsDownloaded.
            setTutorial(e.getTutorial());
        }
    }

    @Subscribe
    public void onOpenTutorialFail(OpenTutorialFail e){
        if (e.getMode() == TutorialModel.OPEN_MODE &&
                e.getTuteId() == mTuteId &&
                e.getLangCode().equals(mLangCode)) {

            errorMessage = getString(R.string.tippiepro_error_failed_to_open);
            notifyFailedToOpen();
        }
    }

    void startCacheService(){
        // A running instance is stopped first so that the new start carries this tutorial and
        // language in a fresh service.
        if( isMyServiceRunning(CacheTutorialService.class) ){
            stopCacheService();
        }

        Intent intent = new Intent(this, CacheTutorialService.class);
        intent.putExtra("tute",selected_tutorial);
        intent.putExtra("langCode", mLangCode);
        startService(intent);
    }

    void stopCacheService(){

        if( isMyServiceRunning(CacheTutorialService.class) ){
            Intent intent = new Intent(this, CacheTutorialService.class);
            stopService(intent);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names against every running service; Integer.MAX_VALUE asks for the whole
        // list without a cap.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //We need to know when a file is downloaded to display it on screen.
    //File type IMG: image, VOICE: audio
    @Subscribe
    public void onFileDownloaded(FileDownloadCompleted downloadComplete){
        // Downloads for other tutorials or languages on the shared bus are ignored.
        if( downloadComplete.getTuteId() == mTuteId &&
                downloadComplete.getLangCode().equals(mLangCode) ){

            setFileAsDownloaded(
                    downloadComplete.getFileType(),
                    downloadComplete.getPosition(),
                    downloadComplete.getPath() );

            // Before launch mCurrentStep is still 0, so these checks record the first step's image
            // and audio.
            if(  ( downloadComplete.getPosition() == mCurrentStep ) &&
                    downloadComplete.getFileType() == DownloadFileParams.IMG ){
                isFirstImageDoneDownloading = true;
            }

            if( ( downloadComplete.getPosition() == mCurrentStep )&&
                    downloadComplete.getFileType() == DownloadFileParams.VOICE ){
                isFirstAudioDoneDownloading = true;
            }

            // Every file event checks the launch conditions again; after launch launchIfReady does
            // nothing.
            launchIfReady();
        }

    }

    @Subscribe
    public void onDownloadFailed(FileDownloadFailed downloadFailed){
        if( downloadFailed.getTuteId() == mTuteId &&
                downloadFailed.getLangCode().equals(mLangCode) ){

            setFileAsNotDownloaded(
                    downloadFailed.getFileType(),
                    downloadFailed.getPosition());

            // A failure still sets the done flags, so the tutorial can launch with that step shown
            // without the missing image or audio.
            if(  ( downloadFailed.getPosition() == mCurrentStep ) &&
                    downloadFailed.getFileType() == DownloadFileParams.IMG ){
                isFirstImageDoneDownloading = true;
            }

            if( ( downloadFailed.getPosition() == mCurrentStep )&&
                    downloadFailed.getFileType() == DownloadFileParams.VOICE ){
                isFirstAudioDoneDownloading = true;
            }

            launchIfReady();
        }
    }

    /**
     * For audio (VOICE), the path is stored and a player is built in the background.
     * stepVoicetipStatus becomes true only when BuildVoiceTipSuccess arrives. For images (IMG), the
     * step is marked ready at once and announced with StepImgDownloaded. Any other file type is
     * ignored.
     */
    void setFileAsDownloaded(int fileType, int position, String downloadedFile){
        if( fileType == DownloadFileParams.VOICE ){
            // position indexes the language pack's step list; a position outside that list makes
            // List.get throw.
            Step step = selected_langPack.getStep().get(position);
            step.setVoicetip(downloadedFile);
            step.setIsVoiceDownloaded(true);

            // The player is built in the background; its result reaches onVoiceTipPrepared or
            // onVoiceTipPrepareFailed with the same position.
            new BuildVoiceTip().execute(new BuildVoiceTipParams(downloadedFile,position));
        }else if( fileType == DownloadFileParams.IMG ){
            Step step = selected_langPack.getStep().get(position);
            step.setImg(downloadedFile);
            step.setIsImgDownloaded(true);

            stepImgStatus[position] = true;
            // Posts the step's position and file path on the bus for any subscriber that shows the
            // image.
            BusBuilder.getBus().post(new StepImgDownloaded(position,downloadedFile,this));
        }
    }

    void setFileAsNotDownloaded(int fileType, int position){
        // A voice failure leaves stepVoicetipStatus as it is, and that entry becomes true only
        // after a player has been built.
        if( fileType == DownloadFileParams.VOICE ){
            Step step = selected_langPack.getStep().get(position);
            step.setIsVoiceDownloaded(false);
        }else if( fileType == DownloadFileParams.IMG ){
            Step step = selected_langPack.getStep().get(position);
            step.setIsImgDownloaded(false);
            stepImgStatus[position] = false;
        }
    }

    @Subscribe
    public void onStepImgLoaded(StepImgLoaded stepImgLoaded){
    }

    @Subscribe
    public void onAnimCacheBuilt(BuildGestureTaskSuccess buildGestureTaskSuccess){
        // mGestureUtils holds the built animations that setGesture draws from.
        mGestureUtils = buildGestureTaskSuccess.getGestureUtils();
        isAnimCacheBuilt = true;

        // Offline, every file is already local, so all steps are marked ready here; this event
        // follows setTutorial, which started the build, so selected_langPack is already set.
        if( !isOnline ){
            markFilesAsDownloaded();
        }

        launchIfReady();
    }

    @Subscribe
    public void onVoiceTipPrepared(BuildVoiceTipSuccess buildVoiceTipSuccess){

        int position = buildVoiceTipSuccess.getPosition();
        MediaPlayer mp = buildVoiceTipSuccess.getMediaPlayer();

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        // Storing the player and marking the step ready are both needed, because playVoiceTip
        // checks the map and the status array.
        voicetips.put(position, mp);
        stepVoicetipStatus[position] = true;

        // A player built after the launch starts at once if its step is showing on screen; while
        // the viewer is paused, onResume starts it.
        if( isTutorialLaunched && position == mCurrentStep && hasWindowFocus() ){
            playVoiceTip(position);
        }

        // A player built before launch does not itself satisfy isFirstStepLoaded; the audio flag
        // comes from the file events or markFilesAsDownloaded.
        launchIfReady();

    }

    @Subscribe
    public void onVoiceTipPrepareFailed(BuildVoiceTipFail buildVoiceTipFail){
        int position = buildVoiceTipFail.getPosition();

        // Storing null makes playVoiceTip pause the current tip when this step is shown, instead
        // of playing something else.
        voicetips.put(position, null);
        stepVoicetipStatus[position] = false;

        launchIfReady();
    }

    boolean isFirstStepLoaded(){

        // Uses mCurrentStep, which is 0 until launch, so this judges the first step shown.
        if( !isFirstImageDoneDownloading ){
            return false;
        }else{
            Step firstStep = selected_langPack.getStep().get(mCurrentStep);

            // A null, blank or literal "none" voice tip means the step has no audio, so the image
            // alone is enough; for example, a step with voice tip "none" is ready as soon as its
            // image has been settled.
            if( firstStep.getVoicetip() == null || firstStep.getVoicetip().trim().isEmpty() ||
                    firstStep.getVoicetip().equals("none") ){
                return true;
            }else{
                // A step with a real voice tip path also needs its audio download to have finished
                // or failed.
                if( isFirstAudioDoneDownloading ){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }

    void launchIfReady(){
        // All three checks must pass: not yet launched, animations built, and the first step
        // settled; the flag is set after initialize so this runs once.
        if( !isTutorialLaunched && isAnimCacheBuilt && isFirstStepLoaded() ){
            initialize();
            isTutorialLaunched = true;
        }
    }

    void markFilesAsDownloaded(){
        if( !isOnline ){
            List<Step> steps = selected_langPack.getStep();
            Iterator<Step> stepItr = steps.iterator();

            int position = 0;
            while( stepItr.hasNext() ){
                Step step = stepItr.next();

                // Every step is marked ready, including steps with no voice tip; playVoiceTip
                // still needs a player in voicetips before anything plays.
                stepImgStatus[position] = true;
                stepVoicetipStatus[position] = true;

                String voicetip = step.getVoicetip();
                if( voicetip != null && !voicetip.trim().isEmpty() && !voicetip.equals("none") ){
                    // Players are built only for steps with a real voice tip path; steps without
                    // one never get a map entry.
                    new BuildVoiceTip().execute(new BuildVoiceTipParams(voicetip,position));
                }

                position++;
            }

            // Setting both flags makes isFirstStepLoaded return true, so the launch now depends
            // only on the animation cache.
            isFirstImageDoneDownloading = true;
            isFirstAudioDoneDownloading = true;

        }
    }

    //Launch tutorial
    void initialize(){
        setSlideShow();
        setOptions();
        navigationOptions.setVisibility(View.VISIBLE);

        // Seeds the furthest-step marker with the step shown at launch.
        maxStepCount = mCurrentStep;

        tuteLoad.setIndeterminate(false);
        tuteLoad.setVisibility(View.GONE);

        // setGesture looks up the page view by tag and reads the screenshot's size, so the overlay
        // and text tip are placed 1000 ms later, after the pager has had time to create and lay
        // out the page, instead of immediately.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGesture(mCurrentStep);
                setTextTip(mCurrentStep);
            }
        }, 1000);

        // The voice tip starts right away and does not wait for the delayed overlay.
        playVoiceTip(mCurrentStep);
    }

    /**
     * - viewPager slides
     * - swipe navigation
     * - setGesture
     */

    void setSlideShow(){
        // With the limit equal to the step count, all step pages stay created, so setGesture can
        // find any step's page by its tag.
        mPager.setOffscreenPageLimit( num_steps );

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager calls this repeatedly while scrolling and once more when the page
                // settles, and position is the leftmost visible page, so the current step and
                // overlays follow the drag.
                mCurrentStep = position;
                if (maxStepCount < mCurrentStep) {
                    maxStepCount = mCurrentStep;
                }

                // The last step shows Finish; for example, with 5 steps, position 4 gives 5 == 4 +
                // 1.
                if (num_steps == mCurrentStep + 1) {
                    nextBtn.setText(getString(R.string.tippiepro_finish));
                } else {
                    nextBtn.setText(getString(R.string.tippiepro_next));
                }

                // The gesture overlay and text tip appear only once the step's image is ready;
                // otherwise the overlay is hidden.
                if(stepImgStatus[position]){
                    setGesture(position);
                    setTextTip(position);
                }else{
                    gestureAnim.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentStep = position;
                if (maxStepCount < mCurrentStep) {
                    maxStepCount = mCurrentStep;
                }

                // Audio changes only when a page is selected, not during every scroll callback.
                playVoiceTip(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The overlays are hidden as soon as the user starts to drag.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    gestureAnim.setVisibility(View.GONE);
                    textTipView.setVisibility(View.GONE);
                }
            }
        });

        ViewGroup rootViewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootViewGroup.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {

                int currentStep = mPager.getCurrentItem();
                // A right swipe goes back and a left swipe goes forward; both stop at the first
                // and last step.
                if (currentStep > 0)
                    mPager.setCurrentItem(currentStep - 1);

            }

            public void onSwipeLeft() {

                int currentStep = mPager.getCurrentItem();
                if (currentStep < num_steps - 1)
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);

            }

            public void onSwipeTop() {

            }

            public void onSwipeBottom() {

            }

        });
    }

    void setGesture(int pos){

        final Step step = selected_langPack.getStep().get(pos);
        final Gesture gesture = step.getGesture();

        // A missing gesture, an empty type or the literal "none" means no overlay for this step.
        if(gesture != null && !gesture.getType().isEmpty() && !gesture.getType().equals("none")) {

            String type = gesture.getType();

            // Any exception here, such as a page not found by its tag, hides the overlay instead
            // of crashing the viewer.
            try {

                RelativeLayout stepView = (RelativeLayout) mPager.findViewWithTag(pos);
                final ImageView screenshot = (ImageView) stepView.findViewById(R.id.screenshot);

                gestureAnim.setVisibility(View.GONE);

                // The gesture offsets and size are given in a 360 by 640 reference frame and
                // scaled to the screenshot below; for example, an x offset of 36 on a 720 px wide
                // screenshot becomes 36 * 720 / 360 = 72 px.
                GestureInfo gestureInfo = GestureUtils.getGestureInfo(type);
                frameAnimation = mGestureUtils.getAnimation(type);

                // A type with no built animation is hidden rather than drawn empty.
                if( frameAnimation != null ) {

                    gestureAnim.setBackgroundDrawable(frameAnimation);

                    int x_offset = ((gestureInfo.getxOffset() * screenshot.getWidth()) / 360);
                    int y_offset = ((gestureInfo.getyOffset() * screenshot.getHeight()) / 640);

                    gestureAnim.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    gestureAnim.getLayoutParams().width = (gestureInfo.getWidth() * screenshot.getWidth()) / 360;
                    gestureAnim.getLayoutParams().height = (gestureInfo.getHeight() * screenshot.getHeight()) / 640;


                    // left and top are percentages of the screenshot size.
                    float left = (gesture.getLeft());
                    float top = (gesture.getTop());

                    int marginLeft;
                    // For example, with the pager at left 0, a 720 px screenshot, left 50 and an x
                    // offset of 72, the margin is 0 + 360 - 72 = 288, which puts the animation's
                    // anchor point on the target.
                    marginLeft = mPager.getLeft() + (int)(screenshot.getWidth() * (left/100f)) - x_offset;

                    int marginTop;
                    marginTop = mPager.getTop() + (int)(screenshot.getHeight() * (top/100f)) - y_offset;

                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) gestureAnim.getLayoutParams();
                    relativeParams.setMargins(marginLeft, marginTop, -250, -250);

                    gestureAnim.setLayoutParams(relativeParams);
                    gestureAnim.setVisibility(View.VISIBLE);

                    // The animation starts only after it has been sized, placed and made visible.
                    frameAnimation.start();

                }else{
                    gestureAnim.setVisibility(View.GONE);
                }

            }catch (Exception e){
                gestureAnim.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }else{
            gestureAnim.setVisibility(View.GONE);
        }

    }

    void setOptions() {

        int currentStep = mPager.getCurrentItem();

        // Only the Finish label is set here; from then on the page listener switches the label
        // between Next and Finish.
        if (num_steps == currentStep + 1) {
            nextBtn.setText(getString(R.string.tippiepro_finish));
        }

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentStep = mPager.getCurrentItem();
                if(currentStep > 0) {
                    mPager.setCurrentItem(currentStep - 1);
                }else if( currentStep == 0){
                    // Previous on the first step closes the viewer with RESULT_CANCELED.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentStep = mPager.getCurrentItem();
                if( num_steps == currentStep+1 ){
                    // Next on the last step closes the viewer with RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }

            }
        });

        gestureAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = mPager.getCurrentItem();
                // Tapping the overlay advances only from steps 1 through num_steps - 2; for
                // example, with 5 steps, taps on steps 1, 2 and 3 move forward, while taps on 0
                // and 4 do nothing.
                if( currentPosition > 0 && currentPosition < (num_steps-1) ){
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

    }

    void setTextTip(int position){
        Step step = selected_langPack.getStep().get(position);
        Texttip texttip = step.getTexttip();
        // A missing text tip, or content that is blank or the literal "none", hides the view.
        if(texttip != null){
            if( texttip.getContent() != null && !texttip.getContent().trim().isEmpty() &&
                    !texttip.getContent().equals("none") ){
                // The content is read as HTML, so markup in the tip is rendered.
                textTipView.setText(Html.fromHtml(texttip.getContent()));
                textTipView.setVisibility(View.VISIBLE);
            }else{
                textTipView.setVisibility(View.GONE);
            }
        }else{
            textTipView.setVisibility(View.GONE);
        }
    }

    /**
     * - Make mp the current voicetip.
     * - Pauses the previously current
     *   voicetip if it is playing.
     */
    public void setAsCurrentMP(MediaPlayer mp){
        previousMP = currentMP;

        if( (previousMP != null) && previousMP.isPlaying() ){
            previousMP.pause();
        }

        currentMP = mp;
    }

    /**
     * - Retrieve the stored MediaPlayer
     *   for a given position and play it
     *   from the start once the step's image
     *   and voicetip are ready.
     * - Without a MediaPlayer the current
     *   voicetip is stopped.
     */
    void playVoiceTip(int position) {
        MediaPlayer mp = voicetips.get(position);
        if( mp != null ) {
            setAsCurrentMP(mp);
            
            // A player becomes current even when the step is not ready; it plays from the start
            // only when both the image and the voice tip of that position are marked ready.
            if( stepImgStatus != null && stepImgStatus.length > 0 && stepImgStatus[position] &&
                    stepVoicetipStatus != null && stepVoicetipStatus.length > 0 && stepVoicetipStatus[position] ){
                currentMP.seekTo(0);
                currentMP.start();
            }

        }else{
            // With no player for this step, because it is not built yet or its build failed, the
            // previous step's tip is silenced.
            stopCurrentVoiceTip();
        }
    }

    /**
     * - Launch currently referenced voicetip.
     */
    void playCurrentVoiceTip(){

        if( stepImgStatus != null && stepImgStatus[mCurrentStep] &&
                stepVoicetipStatus != null && stepVoicetipStatus[mCurrentStep] ) {
            currentMP.seekTo(0);
            currentMP.start();
        }

    }

    /**
     * - Pause voicetip running and referenced
     *   by currentMP.
     */
    void pauseCurrentVoiceTip(){
        if( currentMP != null && currentMP.isPlaying() ){
            currentMP.pause();
        }
    }

    /**
     * - Stops voicetip running and referenced
     *   by currentMP by pausing it.
     */
    void stopCurrentVoiceTip(){
        // Pausing instead of stopping keeps the player prepared, so playVoiceTip can seek back to
        // the start and play it again.
        if( currentMP != null && currentMP.isPlaying() ){
            currentMP.pause();
        }
    }

    /**
     * - Ensure to release all MediaPlayers for
     *   memory management.
     */
    void releaseAllVoiceTips(){

        Set<Integer> keySet = voicetips.keySet();

        Iterator<Integer> keyItr = keySet.iterator();

        while( keyItr.hasNext() ){
            int key = keyItr.next();
            MediaPlayer mp = voicetips.get(key);
            // Null entries left by failed builds are skipped.
            if( mp != null ) {
                mp.release();
            }
        }
    }

    void notifyFailedToOpen(){
        // Shows whichever errorMessage the last failure path set.
        tuteLoad.setIndeterminate(false);
        tuteLoad.setVisibility(View.GONE);

        TextView errorMsgContent = (TextView)errorMsg.findViewById(R.id.error_msg_content);
        errorMsgContent.setText(errorMessage);
        errorMsg.setVisibility(View.VISIBLE);
    }

    /**
     * - Adapter to handle slides.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position){
            // Each page is built from the step at that position in the selected language pack,
            // along with the online flag.
            return TuteViewFragmentAdapter.create(selected_tutorial.getId(), selected_langPack.getStep().get(position), isOnline);
        }

        @Override
        public int getCount() {
            return num_steps;
        }
    }

}
