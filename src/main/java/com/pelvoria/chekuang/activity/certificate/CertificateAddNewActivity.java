/*
 * Hosts two certificate-entry screens, one for a company and one for a person, as pages of a view
 * pager that cannot be swiped, so the page changes only through two toggle buttons. Each page is
 * the top-level view of a child activity started through a LocalActivityManager. This activity
 * forwards its create, resume, pause and destroy events to that manager so the children follow its
 * lifecycle. The company child is given a reference to this activity, and results that arrive here
 * are passed on to that child while the company page is selected.
 */
package com.pelvoria.chekuang.activity.certificate;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.pageview.MyViewPager;
import com.pelvoria.chekuang.pageview.PagesAdapter;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;

public class CertificateAddNewActivity extends Activity {

    private Button companyBtn, personBtn;

    /**
     * Index of the page shown, 0 for company and 1 for person; it starts at 0 to match the pager's
     * first page and decides which child receives activity results.
     */
    private int currentSel = 0;

    /**
     * Runs the child activities whose windows become the pager pages; it is created in onCreate,
     * so it is null before that, which onActivityResult checks.
     */
    private LocalActivityManager mactivityManager = null;
    private ArrayList<View> mlistview = new ArrayList<View>();
    /**
     * Ids under which the two children are started and later looked up; index 0 must stay company
     * and index 1 person, to match the page order and currentSel.
     */
    private String[] mlistTag = new String[]{"Company", "Person"};
    private MyViewPager viewpager;
    private PagesAdapter pagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_add_new);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        // Single mode is passed as true, so the manager keeps only one child in the resumed state
        // at a time.
        mactivityManager = new LocalActivityManager(this, true);
        // Must run before initViews, because the children are started there and the manager has to
        // be in the created state first.
        mactivityManager.dispatchCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mactivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the children are being paused for good, so they
        // can be finished along with this activity.
        mactivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mactivityManager.dispatchDestroy(isFinishing());
    }

    private void initViews() {
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        companyBtn = findViewById(R.id.companyBtn);
        personBtn = findViewById(R.id.personBtn);
        companyBtn.setOnClickListener(itemClick);
        personBtn.setOnClickListener(itemClick);
        initViewPager();
    }

    /**
     * Restyles the button pair: 0 fills the left company button and outlines the person button,
     * and any other value does the reverse. It only changes the look; the caller switches the
     * page.
     */
    private void btnItemSel(int sel) {
        if (sel == 0) {
            companyBtn.setBackground(getResources().getDrawable(R.drawable.frame_left_fc));
            companyBtn.setTextColor(getResources().getColor(R.color.white));
            personBtn.setBackground(getResources().getDrawable(R.drawable.frame_right_bg));
            personBtn.setTextColor(getResources().getColor(R.color.color_107FF0));
        } else {
            companyBtn.setBackground(getResources().getDrawable(R.drawable.frame_left_bg));
            companyBtn.setTextColor(getResources().getColor(R.color.color_107FF0));
            personBtn.setBackground(getResources().getDrawable(R.drawable.frame_right_fc));
            personBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void initViewPager() {
        viewpager = findViewById(R.id.viewpager);
        // Swiping is turned off so the page changes only through the buttons, which keeps
        // currentSel and the button styles in step with the pager.
        viewpager.setNoScroll(true);
        Intent companyAddIntent = new Intent(this, CertificateCompanyAddActivity.class);
        Intent personAddIntent = new Intent(this, CertificatePersonAddActivity.class);
        // Starting each child here runs its onCreate at once, so both forms exist before the
        // adapter is set.
        View companyView = getView(mlistTag[0], companyAddIntent);
        View personView = getView(mlistTag[1], personAddIntent);
        mlistview.add(companyView);
        mlistview.add(personView);
        pagesAdapter = new PagesAdapter(mlistview);
        // After the adapter is set, the company child is handed this activity so it can start
        // camera and gallery intents from here; their results then come back to this activity's
        // onActivityResult.
        viewpager.setAdapter(pagesAdapter);
        ((CertificateCompanyAddActivity) mactivityManager.getActivity(mlistTag[0])).setMainActivity(this);
    }

    /**
     * 得到viewpager装的view
     */
    private View getView(String id, Intent intent) {
        // Starts the child under the given id and returns the top-level view of its window, which
        // the pager shows as a page.
        return mactivityManager.startActivity(id, intent).getDecorView();
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.companyBtn:
                    // A tap on the page already shown returns early, so the styles and the pager
                    // are not reset for nothing.
                    if (currentSel == 0) {
                        return;
                    }
                    currentSel = 0;
                    btnItemSel(0);
                    viewpager.setCurrentItem(0);
                    break;
                case R.id.personBtn:
                    if (currentSel == 1) {
                        return;
                    }
                    currentSel = 1;
                    btnItemSel(1);
                    viewpager.setCurrentItem(1);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("Come into onActivityResult:" + currentSel);
        if (mactivityManager != null) {
            // Only the company child is given the result; while the person page is shown, the
            // result is logged and goes no further.
            if (currentSel == 0) {
                ((CertificateCompanyAddActivity) mactivityManager.getActivity(mlistTag[currentSel])).
                        onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
