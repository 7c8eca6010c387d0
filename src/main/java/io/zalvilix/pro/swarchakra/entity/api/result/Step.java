/*
 * Result model for one tutorial step as received. It holds an image reference, a voice tip
 * reference, a gesture, a text tip and flags for whether the image or voice changed. Every member
 * is a plain getter or setter with no logic.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

public class Step {
    String img;
    /**
     * Both boolean flags stay false until their setters run.
     */
    boolean imageUpdated;
    String voiceTip;
    boolean voiceUpdated;
    Gesture gesture;
    Texttip textTip;
    /**
     * The step index is held as a String, while the core Step keys its steps by an int id.
     */
    String stepIndex;

    public Step() {
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isImageUpdated() {
        return imageUpdated;
    }

    public void setImageUpdated(boolean imageUpdated) {
        this.imageUpdated = imageUpdated;
    }

    public String getVoiceTip() {
        return voiceTip;
    }

    public void setVoiceTip(String voiceTip) {
        this.voiceTip = voiceTip;
    }

    public boolean isVoiceUpdated() {
        return voiceUpdated;
    }

    public void setVoiceUpdated(boolean voiceUpdated) {
        this.voiceUpdated = voiceUpdated;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    public Texttip getTextTip() {
        return textTip;
    }

    public void setTextTip(Texttip textTip) {
        this.textTip = textTip;
    }

    public String getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(String stepIndex) {
        this.stepIndex = stepIndex;
    }

}
