/*
 * Turns downloaded gesture frame folders into looping AnimationDrawables and caches them by type
 * in one process-wide instance. getAnimation is the single entry. It checks the cache and, on a
 * miss, builds from disk only when PrefUtils marks the type as downloaded. So setGestureDownloaded
 * belongs after the frames are in getGestureDir. buildAnimCache fills the cache for a tutorial,
 * and flushAnimations empties it.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import io.zalvilix.pro.swarchakra.api.service.APIBuilder;
import io.zalvilix.pro.swarchakra.entity.core.Gesture;
import io.zalvilix.pro.swarchakra.entity.core.GestureInfo;
import io.zalvilix.pro.swarchakra.entity.core.Step;
import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.model.TutorialModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Gesture animations. A gesture type (for example "tap") is unzipped into
 * files/zalvilix/gestures/&lt;type&gt;/ as frame images; its animation plays those images in file name
 * order. One shared instance caches the animations built so far.
 */
public class GestureUtils {

    /**
     * How long each frame shows, in milliseconds.
     */
    public static final int FRAME_DURATION = 150;

    /**
     * Every gesture is drawn in a 72 by 72 box on the 360 by 640 grid, centred on its point.
     */
    private static final GestureInfo DEFAULT_GESTURE_INFO = new GestureInfo(72, 72, 36, 36);

    /**
     * Prefixed to the type to form the preference key, so "tap" is tracked under "GESTURE_tap".
     */
    private static final String GESTURE_PREF_PREFIX = "GESTURE_";

    private static GestureUtils instance;

    /**
     * Always an application context, set again on every getInstance call, so the instance never
     * holds on to an activity.
     */
    private Context context;
    /**
     * Keyed by gesture type and touched only inside the synchronized getAnimation and
     * flushAnimations. Types that fail to build are not stored, so they are tried again on every
     * call.
     */
    private HashMap<String, AnimationDrawable> animations = new HashMap<>();

    private GestureUtils() {
    }

    /**
     * Created on the first call and reused after that, with the application of the latest caller.
     */
    public static synchronized GestureUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GestureUtils();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static GestureInfo getGestureInfo(String type) {
        return DEFAULT_GESTURE_INFO;
    }

    /**
     * The gesture's folder, created when missing, without a trailing separator.
     */
    public static String getGestureDir(String type, Context context) {
        // The type is appended to the base path directly; no separator is added here.
        File dir = new File(TutorialModel.getGestureBaseDir(context) + type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Where the server serves the gesture's zip of frames.
     */
    public static String getDownloadURL(String type) {
        return APIBuilder.API_BASE_URL + "/gestures/" + type + ".zip";
    }

    public static boolean isGestureDownloaded(String type, Context context) {
        return PrefUtils.isGestureDownloaded(GESTURE_PREF_PREFIX + type, context);
    }

    public static void setGestureDownloaded(String type, Context context) {
        PrefUtils.saveGesturePref(GESTURE_PREF_PREFIX + type, true, context);
    }

    /**
     * Builds the animations of every gesture the tutorial's steps use whose frames are on the
     * device. Gestures still to be downloaded are built later by getAnimation.
     */
    public void buildAnimCache(Tutorial tutorial) {
        for (TuteLangPack langPack : tutorial.getTuteLangPack()) {
            for (Step step : langPack.getStep()) {
                Gesture gesture = step.getGesture();
                // Skips steps without a gesture and steps whose type is blank or "none". Later
                // steps with an already built type hit the cache.
                if (gesture != null && gesture.getType() != null && !gesture.getType().trim().isEmpty()
                        && !gesture.getType().equals("none")) {
                    // The result is discarded; the call is made only to fill the cache.
                    getAnimation(gesture.getType());
                }
            }
        }
    }

    /**
     * The cached animation of the type, built from its frames when not cached yet. Null when the
     * gesture has no frames on the device.
     */
    public synchronized AnimationDrawable getAnimation(String type) {
        AnimationDrawable animation = animations.get(type);
        // A null result is not cached, so a type downloaded later is built on the next call.
        if (animation == null && isGestureDownloaded(type, context)) {
            animation = buildAnimation(type);
            if (animation != null) {
                animations.put(type, animation);
            }
        }
        return animation;
    }

    AnimationDrawable buildAnimation(String type) {
        // listFiles() gives null only when the folder cannot be listed. An existing empty folder
        // gives an empty array, which the frame count below catches.
        File[] frames = new File(getGestureDir(type, context)).listFiles();
        if (frames == null) {
            return null;
        }
        // File compares by path, so frames play in name order: "frame10.png" comes before
        // "frame2.png" unless the names are zero-padded.
        Arrays.sort(frames);
        AnimationDrawable animation = new AnimationDrawable();
        for (File frame : frames) {
            String name = frame.getName().toLowerCase();
            // Only .png, .jpg and .webp files become frames, in any letter case; other files and
            // subfolders are passed over.
            if (frame.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"))) {
                animation.addFrame(new BitmapDrawable(context.getResources(), frame.getAbsolutePath()), FRAME_DURATION);
            }
        }
        // No usable images means no animation, which keeps empty drawables out of the cache.
        if (animation.getNumberOfFrames() == 0) {
            return null;
        }
        // Loops until stopped. At FRAME_DURATION per frame, ten frames make a 1.5 second cycle.
        animation.setOneShot(false);
        return animation;
    }

    /**
     * Stops and forgets every cached animation; they are built again when next asked for.
     */
    public synchronized void flushAnimations() {
        for (AnimationDrawable animation : animations.values()) {
            animation.stop();
        }
        animations.clear();
    }

}
