/*
 * Builds the static about page shown in the middle of the main pager. It inflates the about
 * layout, hides the shared title bar and back button, and fills in the heading and version label.
 * The application context is cast to SystemGlobalVar so that onDestroy can close the shared
 * progress dialog if it is still showing.
 */
package com.fenlazo.toilet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.sys.SystemGlobalVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutUserFragment extends Fragment {

    Button backButton;

    //全局变量
    SystemGlobalVar globalVar = null;
    ListView listView = null;
    AboutUserFragment aboutFragment;
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.about_author, null);
        // The cast only succeeds when the application class is SystemGlobalVar. onDestroy
        // dereferences globalVar, so it relies on onCreateView having run first.
        globalVar = (SystemGlobalVar) getActivity().getApplicationContext();
        aboutFragment = this;

        // title
        FrameLayout ll_title =(FrameLayout)view.findViewById(R.id.ll_title);
        // The whole title bar is hidden, so the title text and back button configured below stay
        // invisible on this page.
        ll_title.setVisibility(View.GONE);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("关于我们");
        backButton = (Button) view.findViewById(R.id.fanhui);
        backButton.setVisibility(View.GONE);
        backButton.setText("返回");

        TextView versionInfo = (TextView) view.findViewById(R.id.tv_version);
        versionInfo.setText("版本：2.1.0");


        return view;
    }

    @Override
    public void onDestroy() {
        if ((globalVar.getProgressDialog() != null) && (globalVar.getProgressDialog().isShowing()))

            globalVar.dismissProgressDialog();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
