// Stand-in for the obfuscated support-library AlertDialog (appcompat's AlertDialog in the shipped
// build): the platform AlertDialog, built by its Builder t.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;

public class s extends AlertDialog {
    protected s(Context context) {
        super(context);
    }
}
