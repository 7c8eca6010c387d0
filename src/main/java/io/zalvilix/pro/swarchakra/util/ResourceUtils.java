package io.zalvilix.pro.swarchakra.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class ResourceUtils {
    private static final String TAG = LogUtils.makeLogTag(ResourceUtils.class);

    @SneakyThrows
    public static String getAudioDuration(String audioPath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        long dur = 0;
        String duration;
        try {
            metaRetriever.setDataSource(audioPath);
            duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            dur = Long.parseLong(duration);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Invalid audio path");
        }
        // Seconds part of mm:ss
        String seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(dur) % 60);
        String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(dur));

        // Pads single digits only, so a value of 100 or more minutes stays unpadded, for example
        // "100:00".
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        String durationString = minutes + ":" + seconds;
        metaRetriever.release();
        return durationString;
    }

    /**
     * Helper method to build a fully qualified uri to one of our app's resources.
     */
    public static String getResourceUrl(Context context, int resId) {
        Resources res = context.getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                res.getResourcePackageName(resId) + '/' +
                res.getResourceTypeName(resId) + '/' +
                res.getResourceEntryName(resId);
    }

}
