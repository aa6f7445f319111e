// Stand-in for the obfuscated support-library activity base (appcompat's AppCompatActivity in the
// shipped build): here a plain FragmentActivity of the served support-fragment library.
package android.support.v7.a;

import android.support.v4.app.FragmentActivity;

public class u extends FragmentActivity {
}
