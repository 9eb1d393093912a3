/*
 * Shows the paper options for one paper type in a list, with an optional discount line above them,
 * and opens a web page when the paper area is tapped. The list comes from the static
 * PhotoPrintActivity.photoPrintActivity instance, which must already be set when this view is
 * created. The fragment must also be given arguments, since the discount text is read from them.
 * The class matches YSFragment in every way except the type string it passes.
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
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.PhotoPrintActivity;
import com.velmelio.mimo.activity.WebViewActivity;
import com.velmelio.mimo.adapter.PhotoPrintFragmentListViewAdapter;
import com.velmelio.mimo.bean.Paper;

import java.util.List;

public class RMFragment extends Fragment implements View.OnClickListener {
    /**
     * This string is the key PhotoPrintActivity's setData uses to pick this fragment's papers.
     */
    private String PAPER_TYPE_RM = "绒面";
    private ListView listView;
    private List<Paper> papers;
    private TextView textView;
    private LinearLayout ll_Paper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemtn_photo_print_layout, null);
        listView = view.findViewById(R.id.listView);
        // The returned list is held in papers and handed to the adapter in show, so it must be
        // loaded before show runs.
        papers = PhotoPrintActivity.photoPrintActivity.setData(PAPER_TYPE_RM);
        textView = view.findViewById(R.id.tvPrintDiscount);
        // getArguments() must not be null here; the "printDiscount" entry itself may be missing or
        // empty.
        String data = getArguments().getString("printDiscount");
        show(data);
        ll_Paper = view.findViewById(R.id.ll_Paper);
        ll_Paper.setOnClickListener(this);
        return view;
    }

    private void show(String printDiscount) {
        PhotoPrintFragmentListViewAdapter adapter = new PhotoPrintFragmentListViewAdapter(papers, getActivity());
        listView.setAdapter(adapter);
        // On a null or empty discount the branch is left empty, so the text view keeps whatever
        // text the layout gives it.
        if (printDiscount == null || "".equals(printDiscount)) {
        } else {
            textView.setText(printDiscount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_Paper:
                startWebView("http://www.app-site.example/apppage/m_photoprint#app", "炫彩冲印");
                break;
        }
    }
    /**
     * Opens WebViewActivity with the page under "URL" and the heading under "title".
     */
    public void startWebView(String url,String title){
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("URL",url);
        intent.putExtra("title",title);
        startActivity(intent);
    }
}
