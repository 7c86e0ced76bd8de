package app.animation.keyframe;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

/**
 * Lớp được sử dụng để trả về giá trị hoạt họa thuộc tính tùy chỉnh trong thời gian chạy.
 */
public class ValueCallback<T>{

    public T value;
    public BaseKeyframeAnimation<?,?> animation;
    /**
     * One holder per callback. Each getValueAt call overwrites it, so getValue must not keep
     * frameInfo after returning.
     */
    public final KeyframeValues<T> values = new KeyframeValues<>();

    public ValueCallback(){
        value = null;
    }
    public ValueCallback(T value){
        this.value = value;
    }

    /**
     * @param frameInfo Một đối tượng với giá trị bắt đầu và kết thúc cũng như các thời điểm bắt đầu và kết thúc. Tái sử dụng vì lý do hiệu năng.
     */
    public T getValue(KeyframeValues<T> frameInfo){
        // The default ignores frameInfo and returns the fixed value, which is null for the
        // no-argument constructor.
        return this.value;
    }
    public final T getValueAt(float startFrame, float endFrame, T startValue,T endValue,
                       float startProgress,float endProgress,float progress){
        return getValue(values.set(startFrame,endFrame,startValue,endValue,startProgress,endProgress,progress));
    }
    public final void setAnimation(BaseKeyframeAnimation<?,?> animation){
        this.animation = animation;
    }
}
