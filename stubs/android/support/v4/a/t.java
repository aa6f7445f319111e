// Stand-in for the obfuscated support-library Fragment: the served android.support.v4.app.Fragment
// whose lifecycle calls the short names the shipped build used.
package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class t extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public Context b() {
        return getContext();
    }

    public Activity c() {
        return getActivity();
    }

    public void j() {
    }

    public void l() {
    }

    public void n() {
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        j();
    }

    @Override
    public void onStop() {
        super.onStop();
        l();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        n();
    }
}
