package app.animation.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

/**
 *   Lớp này chứa metada cho một keyframe (từ khung hình này đến khung hình khác với value và hoạt họa tương ứng)
 */
public class Keyframe<T> {
    /**
     * Keyframes built without a composition always span progress 0 to 1, whatever startFrame and
     * endFrame hold.
     */
    public final T startValue;
    public T endValue;

    // Giá trị đánh dấu: chưa được tính
    public float startValueFloat = -3987645.8f;
    public float endValueFloat = -3987645.8f;

    /**
     * Same marker scheme for ints. A real value equal to the marker is simply re-read from the
     * boxed value on every call.
     */
    public int startValueInt = 784923401;
    public int endValueInt = 784923401;

    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;

    public final LottieComposition composition;

    /**
     * Thời điểm bắt đầu animation của keyframe trong khung hình
     */
    public final float startFrame;
    /**
     * Thời điểm kết thúc animation của keyframe trong khung hình
     */
    public Float endFrame;
    /**
     * Progress is cached here, with Float.MIN_VALUE meaning not yet computed. Once cached, later
     * changes to the public endFrame field are not reflected.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;

    /**
     * @param startValue Giá trị bắt đầu tại thời điểm startFrame
     * @param endValue Giá trị kết thúc tại thời điểm endFrame
     */
    public Keyframe(LottieComposition composition, T startValue, T endValue,
                    Interpolator interpolator,float startFrame,Float endFrame){
        // One interpolator for the whole value. The per-axis interpolators stay null.
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Separate x and y interpolators. The shared interpolator stays null.
     */
    public Keyframe(LottieComposition composition, T startValue, T endValue,
                    Interpolator xInterpolator,Interpolator yInterpolator,float startFrame,Float endFrame){
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, T startValue, T endValue,
                    Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Static keyframe: endValue is the same object as startValue, and without a composition it
     * covers the whole 0 to 1 range.
     */
    public Keyframe(T startValue){
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }
    public Keyframe(T startValue,T endValue){
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }
    /**
     * Half-open range, so a progress exactly on a boundary matches only the later keyframe.
     * Example: a range of 0.2 to 0.5 contains 0.2 but not 0.5.
     */
    public boolean containsProgress(float progress){
        return progress >= getStartProgress() && progress < getEndProgress();
    }
    /**
     * The result gets no composition, frames or interpolators from this keyframe, so it spans 0 to
     * 1.
     */
    public Keyframe<T> create(T startValue,T endValue){
        return new Keyframe<>(startValue,endValue);
    }
    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }

    /**
     * True for keyframes made by the one- or two-value constructors.
     */
    public boolean hasNoInterpolator() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    /**
     * Tỉ lệ thời gian từ thời gian bắt đầu hoạt họa
     */
    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: a composition starting at frame 10 and lasting 100 frames, with startFrame
            // 30, gives (30 - 10) / 100 = 0.2.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }
    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            // A keyframe with no end frame runs to the end of the composition.
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float durationFrames = endFrame - startFrame;
                float durationProgress = durationFrames / composition.getDurationFrames();
                // Example: startFrame 30, endFrame 60 and 100 frames gives 0.2 + 30 / 100 = 0.5.
                endProgress = getStartProgress() + durationProgress;
            }
        }
        return endProgress;
    }
    /**
     * Giá trị tại thời điểm bắt đầu khung hình như float
     */
    public float getStartValueFloat() {
        if (startValueFloat == -3987645.8f) {
            // Requires T to be Float and startValue to be non-null. Otherwise the cast throws
            // ClassCastException or unboxing throws NullPointerException.
            startValueFloat = (Float) this.startValue;
        }
        return startValueFloat;
    }
    /**
     * Kết thúc giá trị tại thời điểm khung hình như float
     */
    public float getEndValueFloat() {
        if (endValueFloat == -3987645.8f) {
            endValueFloat = (Float) this.endValue;
        }
        return endValueFloat;
    }
    /**
     * Giá trị bắt đầu tại thời điểm khung hình như int
     */
    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            // Requires T to be Integer and a non-null value, for the same reason as the float
            // getters.
            startValueInt = (Integer) this.startValue;
        }
        return startValueInt;
    }

    /**
     * Kết thúc giá trị tại thời điểm khung hình như int
     */
    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (Integer) this.endValue;
        }
        return endValueInt;
    }
}
