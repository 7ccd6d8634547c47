/*
 * A Fragment that shows the user's profile tab. onCreateView inflates activity_user and binds the
 * four annotated views; initViews then fills the title and name from SystemGlobalVar's login info,
 * and bindListeners attaches the click handlers. Tapping the account row starts UserinfoActivity
 * with request 1000. A reply with result code 1100 carries a "photo" Bitmap that replaces the head
 * image. The static context and instance fields hold the most recently created fragment and its
 * activity, and the listeners use them.
 */
package com.fenlazo.toilet.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlazo.exit.AppExitHelper;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;

public class UserSetingsActivity extends Fragment implements View.OnClickListener {

	TextView nameText;
	TextView jifenText;
	 RoundedImageView headImage;
	SystemGlobalVar globalVar = SystemGlobalVar.getInstance();
	/**
	 * Set to getActivity() in onCreateView and used by the listeners here to build intents and the
	 * exit dialog.
	 */
	static Context context;
	static UserSetingsActivity instance;
	private Unbinder unbinder;
	@BindView(R.id.ll_jifen)
	LinearLayout ll_jifen;
	@BindView(R.id.about_us)
	LinearLayout about_us;
	@BindView(R.id.ll_accountmanage)
	LinearLayout ll_accountmanage;
	@BindView(R.id.btn_exit)
	Button btn_exit;

	/**
	 * Must run after initViews, because headImage is only looked up there; calling it first would
	 * hit a null headImage.
	 */
	private void bindListeners() {
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		ll_accountmanage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, UserinfoActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
	}

	/**
	 * 初始化布局控件
	 * @param view 根视图
	 */
	private void initViews(View view) throws JSONException {
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("我的信息");
		nameText = (TextView) view.findViewById(R.id.name);
		jifenText = (TextView) view.findViewById(R.id.tv_jifen);
		// about_us carries a binding annotation, so ButterKnife.bind in onCreateView has already
		// set it before this line runs.
		about_us.setOnClickListener(this);
		headImage = (RoundedImageView) view.findViewById(R.id.iv);
		nameText.setText(globalVar.getLoginInfo().getName());

		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppExitHelper.showExitDialog(context);
			}
		});
	}


	public void goView(View view) {
		switch (view.getId()) {
			case R.id.ll_jifen:
				break;
			default:
				break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1000:
				// 1100 is the result code UserinfoActivity sets after a successful head-photo
				// upload; any other code leaves the image unchanged.
				if(resultCode == 1100){
					Bitmap bmp = data.getParcelableExtra("photo");
					headImage.setImageBitmap(bmp);
				}
				break;
			default:break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			globalVar.getTabHost().setCurrentTab(0);
			// 不 break，继续执行下一分支
		case R.id.about_us:
			startActivity(new Intent(context,AboutUserActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = inflater.inflate(R.layout.activity_user, null);
		context = getActivity();
		instance = this;
		// Binding must come before initViews, which uses the bound views about_us and btn_exit.
		// The returned Unbinder is released in onDestroyView.
		unbinder = ButterKnife.bind(instance, root);
		try {
			initViews(root);
			bindListeners();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields so the fragment keeps no references to views after its view
		// is destroyed.
		unbinder.unbind();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
