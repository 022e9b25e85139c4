package cn.quavobex.alib.observer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ObsActivity extends Activity {

    private ObsBind _b = new ObsBind();

    /**
     * Views that are neither TextView nor ImageView subclasses are ignored without error.
     */
    public void bind(IObsObject obj, View view) {
        if(view instanceof TextView){
            _b.bind(obj, (TextView) view);
        }else if(view instanceof EditText){
            _b.bind(obj, (EditText) view);
        }else if(view instanceof Button){
            _b.bind(obj, (Button) view);
        }else if(view instanceof ImageView) {
            _b.bind(obj, (ImageView) view);
        }
    }

    public void unlink(IObsObject obj, View view) {
        _b.unbind(obj, view);
    }

    @Override
    public void finish() {
        // All bindings held by _b are cleared before the activity finishes.
        _b.clearbinds();
        super.finish();
    }
}
