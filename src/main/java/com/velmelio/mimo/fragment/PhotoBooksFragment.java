/*
 * Inflates a screen of five image tiles and sends each tap to another screen. Three tiles record
 * an analytics event and open IntroActivity, passing the tile's view tag as the "TYPE" extra. The
 * other two open WebViewActivity with a URL and a title. onCreateView inflates the layout and then
 * calls initView, which registers this fragment as the single click listener for all five tiles,
 * so onClick depends on initView having run.
 */
package com.velmelio.mimo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.IntroActivity;
import com.velmelio.mimo.activity.WebViewActivity;
import com.velmelio.mimo.commom.MIMO;
import com.umeng.analytics.MobclickAgent;

public class PhotoBooksFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ImageView ivPhotoBooksDP;
    private ImageView ivPhotoBooksRP;
    private ImageView ivPhotoBooksDB;
    private ImageView ivEvaluate;
    private ImageView ivWhySelectMIMO;
    private int INTRO = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field because initView looks up the tiles through it; inflating
        // with a null parent means the layout's root layout attributes are not resolved against
        // the container.
        view = inflater.inflate(R.layout.photobooks_fragment, null);
        initView();
        return view;
    }

    private void initView() {
        ivPhotoBooksDP = view.findViewById(R.id.ivPhotoBooksDP);
        ivPhotoBooksRP = view.findViewById(R.id.ivPhotoBooksRP);
        ivPhotoBooksDB = view.findViewById(R.id.ivPhotoBooksDB);
        ivEvaluate = view.findViewById(R.id.ivPhotoBooksEvaluate);
        ivWhySelectMIMO = view.findViewById(R.id.ivPhotoBooksWhySelectMIMO);
        ivPhotoBooksDP.setOnClickListener(this);
        ivPhotoBooksRP.setOnClickListener(this);
        ivPhotoBooksDB.setOnClickListener(this);
        ivEvaluate.setOnClickListener(this);
        ivWhySelectMIMO.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Only the five tile ids are handled; a click from any other view does nothing.
        switch (view.getId()){
            case R.id.ivPhotoBooksDP:
                MobclickAgent.onEvent(getActivity(),"Home_Click_ypjz_Series");
                intent.setClass(getActivity(),IntroActivity.class);
                // The tag set on the tile in the layout becomes the "TYPE" value, and the same
                // pattern repeats for the other two series tiles; a tile with no tag would throw
                // on toString.
                intent.putExtra("TYPE",ivPhotoBooksDP.getTag().toString());
                startActivity(intent);
                break;
            case R.id.ivPhotoBooksRP:
                MobclickAgent.onEvent(getActivity(),"Home_Click_rpzzc_series");
                intent.setClass(getActivity(),IntroActivity.class);
                intent.putExtra("TYPE",ivPhotoBooksRP.getTag().toString());
                startActivity(intent);
                break;
            case R.id.ivPhotoBooksDB:
                MobclickAgent.onEvent(getActivity(),"Home_Click_wqptdb_series");
                intent.setClass(getActivity(),IntroActivity.class);
                intent.putExtra("TYPE",ivPhotoBooksDB.getTag().toString());
                startActivity(intent);
                break;
            case R.id.ivPhotoBooksEvaluate:
                // The URL comes from a constant on MIMO, and the second argument is the title
                // shown by the web screen.
                startWebView(MIMO.Customerevaluation, "客户评价");
                break;
            case R.id.ivPhotoBooksWhySelectMIMO:
                startWebView("http://www.app-site.example/shareapp.html", "为什么选择米莫");
                break;
        }
    }
    /**
     * Builds an explicit intent to WebViewActivity and carries the page under the "URL" key and
     * the heading under the "title" key, so a caller only supplies those two strings.
     */
    public void startWebView(String url,String title){
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("URL",url);
        intent.putExtra("title",title);
        startActivity(intent);
    }
}
