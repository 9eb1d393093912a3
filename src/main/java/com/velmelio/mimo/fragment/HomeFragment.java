/*
 * Builds the home screen from three parts: an auto-cycling image slider, a scrolling landing area,
 * and a tabbed area hidden behind it. The tabbed area holds a ViewPager of two child fragments and
 * two radio groups. Tapping the photo-book or print picture hides the scroll view and shows the
 * tabs on the matching page, and the return title reverses that. The pager and both radio groups
 * are kept in step through their listeners, so a swipe or a tab tap updates the others. Other
 * pictures and slides open WebViewActivity, each resume sends an analytics screen view, and the
 * slider's cycling is stopped on destroy.
 */
package com.velmelio.mimo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.WebViewActivity;
import com.velmelio.mimo.bean.Ad;
import com.velmelio.mimo.bean.PictureUrl;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled in initSlider from GetApp.pic, or from two bundled images when no ad list is present.
     */
    private SliderLayout mSliderLayout;

    private Context mContent;
    /**
     * Pager pages in order: index 0 is PhotoBooksFragment and index 1 is ColorfulPrintFragment,
     * matching the page numbers used by the radio and click handlers.
     */
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private InnerViewPagerAdapter adapter;
    private RadioGroup radioGroup1;

    private View view;

    private static final String TAG = "HomeFragment";
    private ImageView ivPhotoBooks;
    private ImageView ivColorfulPrint;
    private ImageView ivEvaluate;
    private ImageView ivWhySelectMIMO;
    private ImageView tvPhotoBooksReturn;
    private GridView gridView;
    private SimpleAdapter sim_adapter;
    private List<Map<String, Object>> data_list;
    private Button mRightbtn;
    private RadioGroup radioGroup2;
    private RadioButton rbPhotoBooks;
    private RadioButton rbPrint;
    private RadioButton rb1;
    private RadioButton rb2;
    private TextView tvTitle;
    private ScrollView scrollView;

    Tracker mTracker;
    GetApp application;

    private int productType;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is cast to GetApp, so the app must run with GetApp as its
        // Application class or this throws ClassCastException.
        application = (GetApp) getActivity().getApplicationContext();
        mTracker = application.getDefaultTracker();
        // view is stored in a field before initView runs, because initView looks up every child
        // through it.
        view = inflater.inflate(R.layout.homefragment, container, false);
        mSliderLayout = view.findViewById(R.id.slider);
        // Order matters: initView assigns the widgets and pager adapter that setListeners then
        // registers on.
        initView();
        setListeners();
        initSlider();
        // This runs only on first creation. After a restore the fragment manager brings back the
        // fragments it held, so adding here again would put another one into the activity's
        // content container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Fragment())
                    .commit();
        }
        data_list = new ArrayList<Map<String, Object>>();

        return view;
    }

    private void setListeners() {
        ivPhotoBooks.setOnClickListener(this);
        tvPhotoBooksReturn.setOnClickListener(this);
        ivColorfulPrint.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps both radio groups in step when the user swipes. Checking rbPhotoBooks
                // fires radioGroup1's listener, which sets the current item to the page already
                // shown. ViewPager then reports no new selection, so the two listeners do not
                // loop.
                switch (position) {
                    case 0:
                        rbPhotoBooks.setChecked(true);
                        rb1.setChecked(true);
                        break;
                    case 1:
                        rbPrint.setChecked(true);
                        rb2.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Tapping a tab in radioGroup1 moves the pager; i is the id of the newly checked
                // button. The pager's own listener then fires for the new page and checks the same
                // buttons again, which changes nothing since they are already checked.
                switch (i) {
                    case R.id.ibPhotoBooks:
                        viewPager.setCurrentItem(0);
                        rb1.setChecked(true);
                        break;
                    case R.id.ibColorfulPrint:
                        viewPager.setCurrentItem(1);
                        rb2.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvTitleReturn:
                // INVISIBLE rather than GONE keeps the hidden views' space in the layout while the
                // landing scroll view is shown.
                radioGroup1.setVisibility(View.INVISIBLE);
                radioGroup2.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                tvTitle.setText("米莫印品");
                tvPhotoBooksReturn.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                break;
            // The two pictures lead back to the tabbed view, on the pager page each one shows.
            case R.id.ivPhotoBooks:
            case R.id.ivColorfulPrint:
                radioGroup1.setVisibility(View.VISIBLE);
                radioGroup2.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                tvPhotoBooksReturn.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                // Example: tapping ivColorfulPrint selects page 1; if the pager was on page 0, its
                // listener then checks rbPrint and rb2.
                viewPager.setCurrentItem(id == R.id.ivPhotoBooks ? 0 : 1);
                break;
            case R.id.ivEvaluate://客户评价
                startWebView(MIMO.BINDINGURL + "mcanvas#app", "客户评价");
                break;
            case R.id.ivWhySelectMIMO:
                startWebView(MIMO.BINDINGURL + "mcanvas#app", "为什么选择米莫");
            default:
                break;
        }
    }

    private void initView() {
        ivColorfulPrint = view.findViewById(R.id.ivColorfulPrint);
        ivPhotoBooks = view.findViewById(R.id.ivPhotoBooks);
        ivEvaluate = view.findViewById(R.id.ivEvaluate);
        ivWhySelectMIMO = view.findViewById(R.id.ivWhySelectMIMO);
        tvPhotoBooksReturn = view.findViewById(R.id.tvTitleReturn);
        tvTitle = view.findViewById(R.id.mManagerPrint);
        scrollView = view.findViewById(R.id.scrollView);
        viewPager = view.findViewById(R.id.viewPager);
        radioGroup1 = view.findViewById(R.id.radioGroup1);
        radioGroup2 = view.findViewById(R.id.radioGroup2);
        rbPhotoBooks = view.findViewById(R.id.ibPhotoBooks);
        rbPrint = view.findViewById(R.id.ibColorfulPrint);
        rb1 = view.findViewById(R.id.ib1);
        rb2 = view.findViewById(R.id.ib2);
        // The child fragment manager makes the pager pages children of this fragment rather than
        // of the activity.
        adapter = new InnerViewPagerAdapter(getChildFragmentManager());
        fragments = new ArrayList<>();
        PhotoBooksFragment pbFragment = new PhotoBooksFragment();
        fragments.add(pbFragment);
        ColorfulPrintFragment cpFragment = new ColorfulPrintFragment();
        fragments.add(cpFragment);
        // The list is filled before the adapter is attached, because the adapter reads fragments
        // lazily through getCount and getItem.
        viewPager.setAdapter(adapter);

        ivEvaluate.setOnClickListener(this);
        ivWhySelectMIMO.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends another screen-view hit.
        mTracker.setScreenName("产品");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Serves the fixed instances held in fragments. FragmentPagerAdapter calls getItem only when
     * the child manager has no fragment for that position yet, and otherwise reuses the existing
     * one.
     */
    class InnerViewPagerAdapter extends FragmentPagerAdapter {

        public InnerViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initSlider() {
        Log.e("xxxx", "pic===" + GetApp.pic);
        // Falls back to the two bundled images when GetApp.pic is missing or holds no ad entries.
        // The checks run left to right, so a null pic is never dereferenced.
        if (GetApp.pic == null || GetApp.pic.getadUrlList() == null || GetApp.pic.getadUrlList().size() == 0) {
            DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
            textSliderView
                    .image(R.mipmap.home_ad1)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView baseSliderView) {
                    Toast.makeText(getActivity(), "新品推荐", Toast.LENGTH_LONG).show();
                    Log.e("HomeFragment", "textSliderView1,onSliderClick: ");
                    startWebView(MIMO.BINDINGURL + "mcanvas#app", "广告3");
                }
            });

            DefaultSliderView textSliderView2 = new DefaultSliderView(getActivity());
            textSliderView2
                    .image(R.mipmap.home_ad2)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView2.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView baseSliderView) {
                    Log.e("HomeFragment", "textSliderView2,onSliderClick: ");
                    startWebView(MIMO.BINDINGURL + "mcanvas#app", "广告4");
                }
            });
            mSliderLayout.addSlider(textSliderView);
            mSliderLayout.addSlider(textSliderView2);
        } else {
            // One slide per ad entry, with its image loaded from that entry's getPictureUrl().
            PictureUrl pic = GetApp.pic;
            for (int i = 0; i < pic.getadUrlList().size(); i++) {
                DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                textSliderView.image(pic.getadUrlList().get(i).getPictureUrl()).setScaleType(BaseSliderView.ScaleType.Fit);
                // The index is copied to a final local so the click listener can capture it. Only
                // slides 0 and 1 open a page; a click on slide 2 or later matches no case and does
                // nothing beyond the log line.
                final int num = i;
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        Log.e("HomeFragment", "textSliderView2,onSliderClick: ");
                        switch (num) {
                            case 0:
                                startWebView(MIMO.BINDINGURL + "mcanvas#app", "广告1");
                                break;
                            case 1:
                                startWebView(MIMO.BINDINGURL + "mcanvas#app", "广告2");
                                break;
                        }
                    }
                });
                mSliderLayout.addSlider(textSliderView);
            }
        }

        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
        mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);

        // Each slide stays 3000 ms, that is three seconds, before the slider advances.
        mSliderLayout.setDuration(3000);
        mSliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);

        mSliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Same extras as the print fragments: the address under "URL" and the title under "title". The
     * clickable pictures and slides all go through here.
     */
    public void startWebView(String URL, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", URL);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Looks up managerPrint in the activity's view tree, not this fragment's, so the host activity
     * layout must contain that button. The listener is set again on every start.
     */
    public void onStart() {
        super.onStart();
        mRightbtn = getActivity().findViewById(R.id.managerPrint);
        mRightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setCustomService(getActivity());
            }
        });
    }

    private Object getWindowManager() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slider's automatic cycling so it does not keep advancing after the fragment is
        // destroyed.
        mSliderLayout.stopAutoCycle();
    }
}
