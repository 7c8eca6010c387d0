/*
 * Pairs a data path string with an integer position in one mutable holder; the constructor sets
 * both, and the getters and setters read or replace them one at a time without checking either
 * value.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

public class BuildVoiceTipParams {

    String dataPath;

    int position;

    public BuildVoiceTipParams(String dataPath, int position) {
        this.dataPath = dataPath;
        this.position = position;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
