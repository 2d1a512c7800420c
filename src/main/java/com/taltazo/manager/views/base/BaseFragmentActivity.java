package com.taltazo.manager.views.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * Activity that hosts BaseFragments in one container view. The container is made here with the
 * id from getContainerId; 0 means the activity shows no fragments and sets its own layout.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected abstract int getContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContainerId() != 0) {
            FrameLayout container = new FrameLayout(this);
            container.setId(getContainerId());
            setContentView(container);
        }
    }

    /**
     * Replaces the shown fragment and pushes the change on the back stack, tagged with the
     * fragment's class name, so the new fragment is the only one in the container.
     */
    public void startFragment(BaseFragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * With one entry or none left, leaving the fragment leaves the activity.
     */
    public void popBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
