/*
 * Displays a toilet's address, passed as the "address" intent extra, along with fixed status and
 * usage texts and a back button that finishes the activity. ButterKnife.bind fills the annotated
 * view fields after setContentView, so the layout must contain every bound id.
 */
package com.fenlazo.toilet.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlazo.toilet.R;

public class ToiletDetailActivity extends AppCompatActivity {

    ToiletDetailActivity context;
    @BindView(R.id.tv_zhuangtai)
    TextView tvZhuangtai;
    @BindView(R.id.tv_shiyongqingkuang)
    TextView tvShiyongqingkuang;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.fanhui)
    Button fanhui;
    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toilet_detail);

        context = this;

        ButterKnife.bind(context);

        title.setText("公厕详情");
        fanhui.setVisibility(View.VISIBLE);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing extra yields null, which the TextView shows as empty text.
        String address = getIntent().getStringExtra("address");
        tvAddress.setText(address);
        tvZhuangtai.setText("完好");
        tvShiyongqingkuang.setText("在用");
    }
}
