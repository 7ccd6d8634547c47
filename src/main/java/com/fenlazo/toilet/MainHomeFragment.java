/*
 * Builds the home page of the main pager; its one working action is a button that opens
 * ToiletAMapActivity. onCreateView inflates the layout, binds the annotated views through
 * ButterKnife, wires the buttons and creates a Volley queue. onDestroyView undoes this: it
 * unbinds, stops the queue and clears the static fields. The static fields hold the current
 * fragment and its activity only while the view exists.
 */
package com.fenlazo.toilet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.search.ToiletAMapActivity;

public class MainHomeFragment extends Fragment {
    /**
     * 用于所有权控制和资源释放的解绑定接口。
     */
    private Unbinder unbinder;

    @BindView(R.id.fanhui)
    Button fanhui;
    @BindView(R.id.ok)
    Button ok;
    @BindView(R.id.title)
    TextView title;
    SystemGlobalVar globalVar;
    /**
     * Static, so shared by every instance: each onCreateView overwrites these fields and each
     * onDestroyView sets them to null.
     */
    static MainHomeFragment instance;
    static Context activityContext;
    /*
     * 所有请求都必须制定一个 RequestQueue
     * */
    RequestQueue requestQueue;

    @BindView(R.id.btn_search)
    Button btn_search;


    private void initData() {


    }


    private void initViews(View view) {

        // These lookups repeat what ButterKnife.bind already assigned. btn_search is set only by
        // the binding, so initViews must run after bind.
        title = (TextView) view.findViewById(R.id.title);
        ok = (Button) view.findViewById(R.id.ok);
        fanhui = (Button) view.findViewById(R.id.fanhui);
        fanhui.setVisibility(View.VISIBLE);
        fanhui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        //地图找廁所
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static activityContext, which is set only between onCreateView and
                // onDestroyView.
                Intent intent = new Intent(activityContext, ToiletAMapActivity.class);
                startActivity(intent);
            }
        });


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.activity_carfaultlist, null);

        globalVar = (SystemGlobalVar) getActivity().getApplication();

        activityContext = getActivity();

        instance = this;

        // Binding must come before initViews, which uses btn_search without looking it up.
        unbinder = ButterKnife.bind(this, view);

        initViews(view);

        initData();

        requestQueue = Volley.newRequestQueue(activityContext);

        return view;
    }

    @Override
    public void onDestroy() {
        if ((globalVar.getProgressDialog() != null) && (globalVar.getProgressDialog().isShowing())) {
            globalVar.dismissProgressDialog();

        }
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //当页面生命周期结束时，执行解绑定。
        unbinder.unbind();
        requestQueue.stop();
        instance = null;
        activityContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
