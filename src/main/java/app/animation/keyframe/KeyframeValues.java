/*
 * Mutable holder for one keyframe snapshot: start and end frames, start and end values, their
 * progress bounds and the current progress. One instance can be refilled by set for each query, so
 * code that reads it should copy any field it needs to keep.
 */
package app.animation.keyframe;

public class KeyframeValues<T> {
    public float startFrame;
    public float endFrame;
    public T startValue;
    public T endValue;
    public float startProgress;
    public float endProgress;
    public float progress;

    /**
     * Overwrites all seven fields in one call and returns this same object, which lets
     * ValueCallback.getValueAt pass the refilled instance straight into getValue.
     */
    public KeyframeValues<T> set(float startFrame, float endFrame, T startValue, T endValue, float startProgress, float endProgress, float progress){
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.progress = progress;
        return this;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public T getEndValue() {
        return endValue;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public float getProgress() {
        return progress;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public T getStartValue() {
        return startValue;
    }

}
