// Stand-in for the obfuscated support-library AlertDialog.Builder: b() creates the dialog.
package android.support.v7.a;

import android.content.Context;

public class t {
    private final Context context;

    public t(Context context) {
        this.context = context;
    }

    public s b() {
        return new s(context);
    }
}
