/*
 * Shows the paper list for one print type and, when one is given, a discount note; tapping the
 * outer paper area opens a web page. onCreateView reads "type" and "hint" from the arguments and
 * asks the static PhotoPrintActivity.photoPrintActivity for that type's papers. It then fills the
 * list through PhotoPrintFragmentListViewAdapter. The arguments bundle is read without a null
 * check, so it must be set before the view is created. The activity reference must already be
 * assigned at that point too.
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

/**
 * 冲印碎片
 */
public class FSFSFragment extends Fragment implements View.OnClickListener{

    public static final String PAPER_TYPE = "paperType";                      //纸张类型
    public static final String PAPER_SIZE = "paperSize";                      //纸张尺寸
    public static final String PAPER_PRICE = "paperPrice";                    //冲印的价格

    private List<Paper> papers;                                               //纸张

    private LinearLayout ll_Paper;                                             //外部的纸张布局

    private ListView listView;                                                //用于展示列表
    private String type;                                                      //类型
    private String printDiscount;                                             //冲印优惠的说明
    private TextView textView;                                                //显示冲印优惠说明的TextView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root gets no layout params from the
        // container.
        View view = inflater.inflate(R.layout.fragemtn_photo_print_layout,null);
        listView = view.findViewById(R.id.listView);
        Bundle bundle = getArguments();                                          //获取碎片获取到的值
        type = bundle.getString("type");                                         //类型
        printDiscount = bundle.getString("hint");                                //优惠的说明

        // papers must be filled here before show() runs, because show() hands this list to the
        // adapter.
        papers = PhotoPrintActivity.photoPrintActivity.setData(type);            //设置数据
        ll_Paper = view.findViewById(R.id.ll_Paper);
        ll_Paper.setOnClickListener(this);
        textView = view.findViewById(R.id.tvPrintDiscount);
        show(printDiscount);
        return view;
    }




    //需要显示的数据，此处添加数据
    private void show(String printDiscount) {
        PhotoPrintFragmentListViewAdapter adapter = new PhotoPrintFragmentListViewAdapter(papers,getActivity());
        listView.setAdapter(adapter);
        // A null or empty hint leaves the TextView with whatever text the layout gives it.
        if(printDiscount != null && !"".equals(printDiscount)){
            textView.setText(printDiscount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_Paper:
                startWebView("http://www.printshop.example/apppage/m_photoprint#app", "炫彩冲印");
                break;
            default:
                break;
        }
    }

    /**
     * Starts WebViewActivity with the address under the "URL" extra and the page title under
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
