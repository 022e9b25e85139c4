/*
 * Keeps observable values and views in sync: bind registers a change listener that writes the
 * value into the view and runs it once at once, and the nested map remembers each listener by
 * observable and view so unbind and clearbinds can remove exactly what was added. Only one
 * listener is held per observable and view pair.
 */
package cn.quavobex.alib.observer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pushes an observable value into views: the text of a TextView (EditText, Button) or the image of
 * an ImageView, now and on every change, until unbound.
 */
public class ObsBind {

    /**
     * Observable to (view to listener); keyed by HashMap, so the observables' equals and hashCode
     * decide which bindings count as the same.
     */
    private final Map<IObsObject, Map<View, IObsObject.OnChangeListener>> binds = new HashMap<>();

    public ObsBind() {
    }

    public void bind(IObsObject obj, final TextView view) {
        add(obj, view, changed -> {
            Object value = changed.get();
            // A null value shows as empty text instead of the word "null".
            view.setText(value == null ? "" : String.valueOf(value));
        });
    }

    /**
     * Shows a Bitmap, a Drawable or a resource id (Integer); other values clear the image.
     */
    public void bind(IObsObject obj, final ImageView view) {
        add(obj, view, changed -> {
            Object value = changed.get();
            if (value instanceof Bitmap) {
                view.setImageBitmap((Bitmap) value);
            } else if (value instanceof Drawable) {
                view.setImageDrawable((Drawable) value);
            } else if (value instanceof Integer) {
                view.setImageResource((Integer) value);
            } else {
                view.setImageDrawable(null);
            }
        });
    }

    private void add(IObsObject obj, View view, IObsObject.OnChangeListener listener) {
        // Rebinding the same pair first drops the old listener, so one change never updates the
        // view twice.
        unbind(obj, view);
        Map<View, IObsObject.OnChangeListener> views = binds.get(obj);
        if (views == null) {
            views = new HashMap<>();
            binds.put(obj, views);
        }
        views.put(view, listener);
        obj.addListener(listener);
        // Runs immediately so the view shows the current value without waiting for a change.
        listener.onChange(obj);
    }

    public void unbind(IObsObject obj, View view) {
        Map<View, IObsObject.OnChangeListener> views = binds.get(obj);
        if (views == null) {
            return;
        }
        IObsObject.OnChangeListener listener = views.remove(view);
        if (listener != null) {
            obj.removeListener(listener);
        }
        // An observable with no views left is removed so the map does not keep it alive.
        if (views.isEmpty()) {
            binds.remove(obj);
        }
    }

    /**
     * Drops every listener and view reference.
     */
    public void clearbinds() {
        for (Iterator<Map.Entry<IObsObject, Map<View, IObsObject.OnChangeListener>>> it = binds.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<IObsObject, Map<View, IObsObject.OnChangeListener>> e = it.next();
            for (IObsObject.OnChangeListener listener : e.getValue().values()) {
                e.getKey().removeListener(listener);
            }
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the map.
            it.remove();
        }
    }
}
