/*
 * Prepares a MediaPlayer for one voice-tip audio file off the main thread and reports the outcome
 * by position over the bus. On success the prepared player is handed to subscribers in
 * BuildVoiceTipSuccess; otherwise BuildVoiceTipFail is posted.
 */
package io.zalvilix.pro.swarchakra.tasks;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.core.BuildVoiceTipFail;
import io.zalvilix.pro.swarchakra.events.core.BuildVoiceTipSuccess;
import io.zalvilix.pro.swarchakra.events.core.VoiceTipPrepared;
import io.zalvilix.pro.swarchakra.tasks.params.BuildVoiceTipParams;
import io.zalvilix.pro.swarchakra.util.FileUtils;

import java.io.IOException;

public class BuildVoiceTip extends AsyncTask<BuildVoiceTipParams, VoiceTipPrepared, Void> {

    String dataPath = null;
    int position = -1;

    MediaPlayer mp;

    boolean isSuccess = false;

    @Override
    protected Void doInBackground(BuildVoiceTipParams... params) {
        dataPath = params[0].getDataPath();
        position = params[0].getPosition();
        mp = new MediaPlayer();
        // MediaPlayer requires the stream type to be set before setDataSource and prepare.
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A directory path counts as a failure, with no attempt to set a data source.
            if (!FileUtils.isDirectory(dataPath)) {
                mp.setDataSource(dataPath);
                mp.prepare();
                isSuccess = true;
            }else{
                isSuccess = false;
            }


        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the main thread after doInBackground, so it sees the player and
        // flag set there.
        if(isSuccess)
            BusBuilder.getBus().post(new BuildVoiceTipSuccess(position, mp));
        else {
            // A player that could not be prepared is handed to no one, so it is released here.
            mp.release();
            BusBuilder.getBus().post(new BuildVoiceTipFail(position));
        }
    }
}
