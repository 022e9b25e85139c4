package cn.quavobex.alib.observer;

/**
 * An observable value: listeners hear every change of get().
 */
public interface IObsObject {

    interface OnChangeListener {
        void onChange(IObsObject obj);
    }

    Object get();

    void addListener(OnChangeListener listener);

    void removeListener(OnChangeListener listener);
}
