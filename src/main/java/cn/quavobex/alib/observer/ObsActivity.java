/*
 * Activity base class that attaches observable objects to views through one ObsBind instance,
 * detaches them on request, and clears every binding held by that instance when finish is called.
 */
package cn.quavobex.alib.observer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ObsActivity extends Activity {

    private ObsBind obsBind = new ObsBind();

    public void bind(IObsObject obj, View view) {
        // The view's runtime type picks the ObsBind overload, and a view matching none of these
        // four types is left unbound.
        if(view instanceof TextView){
            obsBind.bind(obj, (TextView) view);
        }else if(view instanceof EditText){
            obsBind.bind(obj, (EditText) view);
        }else if(view instanceof Button){
            obsBind.bind(obj, (Button) view);
        }else if(view instanceof ImageView) {
            obsBind.bind(obj, (ImageView) view);
        }
    }

    public void unlink(IObsObject obj, View view) {
        obsBind.unbind(obj, view);
    }

    @Override
    public void finish() {
        // All bindings held by obsBind are cleared before the activity finishes.
        obsBind.clearbinds();
        super.finish();
    }
}
