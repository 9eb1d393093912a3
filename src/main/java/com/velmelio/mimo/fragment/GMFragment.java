/*
 * Shows the glossy-paper list and opens a web page when the outer paper area is tapped. Unlike
 * FSFSFragment, it uses a fixed type string instead of one read from arguments. The papers come
 * from the static PhotoPrintActivity.photoPrintActivity, which must be set when the view is
 * created. They are shown through the same layout and adapter as in FSFSFragment.
 */
package com.velmelio.mimo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.PhotoPrintActivity;
import com.velmelio.mimo.activity.WebViewActivity;
import com.velmelio.mimo.adapter.PhotoPrintFragmentListViewAdapter;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.MIMO;

import java.util.List;

/**
 * 冲印光面纸
 */
public class GMFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_Paper;                                            //外部的布局

    private String PAPER_TYPE_GM = "光面";                                    //光面纸

    private List<Paper> papers;                                               //纸张
    private ListView listView;                                                //用于展示列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemtn_photo_print_layout,null);
        listView = view.findViewById(R.id.listView);
        // The type string passed to setData picks which papers come back; unlike FSFSFragment
        // there is no discount text to show.
        papers = PhotoPrintActivity.photoPrintActivity.setData(PAPER_TYPE_GM);
        show();
        ll_Paper = view.findViewById(R.id.ll_Paper);
        ll_Paper.setOnClickListener(this);
        return view;
    }

    //需要显示的数据，此处添加数据
    private void show() {
        PhotoPrintFragmentListViewAdapter adapter = new PhotoPrintFragmentListViewAdapter(papers,getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_Paper:
                startWebView(MIMO.BINDINGURL +"mcanvas#app","炫彩冲印");
                break;
            default:
                break;
        }
    }
    /**
     * Same extras as FSFSFragment.startWebView: the address under "URL" and the title under
     * "title".
     */
    public void startWebView(String URL,String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", URL);
        intent.putExtra("title",title);
        startActivity(intent);
    }
}
