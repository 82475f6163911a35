/*
 * Hosts one fragment whose class is named in the launching intent, under a header whose title also
 * comes from the intent. onCreate reads all three extras first, because initView and initFragment
 * both depend on them. It then sets up the header and the back button, and finally instantiates
 * the fragment by reflection or reuses the copy the fragment manager restored.
 */
package com.bj.jhwlkj.ytzc.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;

public class FragmentContentActivity extends BaseActivity {

    /**
     * Intent extra keys: the header title, the fully qualified fragment class name, and an
     * optional flag that controls whether the header's back area is shown.
     */
    public final static String TITLE = "title";
    public final static String CLASS_NAME = "className";
    public final static String SHOW_HEAD_DEFAULT = "show_head_default";
    private TextView tv_title;
    private boolean mShowHeadDefault;
    public android.support.v4.app.Fragment mFragment;
    private FragmentManager fragmentManager;
    private String mTitle;
    private String mClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_content);

        Intent intent = getIntent();

        mTitle = intent.getStringExtra(TITLE);
        mClassName = intent.getStringExtra(CLASS_NAME);
        // The back area stays visible when the launcher omits this extra.
        mShowHeadDefault = intent.getBooleanExtra(SHOW_HEAD_DEFAULT, true);
        initView();
        initListen();
        // The three reflection failures are only logged, so a class that cannot be found or
        // instantiated leaves the content area empty while the header and back button still work.
        try {
            initFragment();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mTitle);
        // When the flag is false, the whole head_return view is hidden.
        if(!mShowHeadDefault){
            findViewById(R.id.head_return).setVisibility(View.GONE);
        }
    }

    private void initListen() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initFragment() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment.
        mFragment = fragmentManager.findFragmentByTag("fragment2");
        if (mFragment != null) {
            return;
        }
        // newInstance calls the public no-argument constructor, so the named class needs one and
        // must be a support Fragment for the cast to succeed.
        mFragment = (Fragment) Class.forName(mClassName).newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag must match the one used in the lookup above; otherwise a recreated activity
        // would add a second copy of the fragment.
        transaction.add(R.id.content, mFragment, "fragment2");
        transaction.show(mFragment);
        transaction.commit();
    }
}
