/*
 * Lets a visitor enter with a phone number alone. The number is posted to the visitor endpoint
 * and, on success, stored in the "config_admin" preferences before MainActivity opens. onCreate
 * skips the form entirely when a non-empty number is already stored there, so after one successful
 * entry, later launches go straight to the main screen. LoginActivity writes the same preference
 * file and "number" key, so a name saved by either screen triggers that skip.
 */
package com.fenlazo.toilet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.javabean.GpsInfoBean;
import com.fenlazo.javabean.LoginInfoBean;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.utils.JsonPostRequest;
import com.fenlazo.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPhoneActivity extends Activity {
    /**
     * Self-reference used as the Context inside the anonymous listeners.
     */
    LoginByPhoneActivity loginActivity;
    RequestQueue requestQueue;
    SystemGlobalVar globalVar = null;
    EditText phoneInput = null;
    Button loginButton = null;
    Button submitButton = null;
    GpsInfoBean gpsInfo = new GpsInfoBean();
    private SharedPreferences prefs;
    LoginInfoBean loginInfo;
    private boolean networkAvailable = false;
    HashMap<String, String> requestParams = new HashMap<String, String>();

    private void saveLoginInfo(boolean saveRemeber, LoginInfoBean loginInfo) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRemeber", saveRemeber);
        editor.putString("number", loginInfo.getLoginName());
        editor.putString("password", loginInfo.getPsd());
        editor.putString("uid", loginInfo.getUid());
        editor.commit();
    }

    private void checkNetwork() {
        //检查网络状态
        ConnectivityManager conMgr = (ConnectivityManager) loginActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            networkAvailable = true;
        }
    }

    /**
     * Posts only the "phone" key. Unlike the staff login, this method stores no token or user bean
     * in SystemGlobalVar.
     */
    private void login() {
        globalVar.showProgressDialog(this);

        requestParams.put("phone", phoneInput.getText().toString());

        String url = ServerUrls.TOILET_URL + "a/visitor/visitor/saveApp";

        JsonPostRequest jsonPost = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                globalVar.dismissProgressDialog();
                try {
                    if (response.getBoolean("success")) {
                        // Only the phone number goes into the bean. Saving with the remember flag
                        // true makes restoreLoginInfo refill the box, and makes onCreate's
                        // stored-number check send later launches straight to MainActivity.
                        loginInfo.setLoginName(phoneInput.getText().toString());
                        saveLoginInfo(true, loginInfo);
                        Intent intent = new Intent(loginActivity, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (!response.getBoolean("success")) {
                            String msg = response.getString("message");
                            // A false success flag shows the server's message and keeps the form
                            // open; a missing key throws and is only printed.
                            ToastUtils.show(loginActivity, msg);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(loginActivity, "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
                globalVar.dismissProgressDialog();
            }
        }, requestParams);
        requestQueue.add(jsonPost);

    }

    private void initViews() {
        globalVar = (SystemGlobalVar) getApplicationContext();
        phoneInput = (EditText) findViewById(R.id.gonghao);
        loginButton = (Button) findViewById(R.id.loginbt);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A number that is blank after trimming shows a toast and sends nothing; no format
                // check is made on the number here.
                if (phoneInput.getText() == null || "".equals(phoneInput.getText().toString().trim())) {
                    Toast.makeText(LoginByPhoneActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    login();
                }
            }

        });
        final ImageView iv_set = (ImageView) findViewById(R.id.iv_set);
        iv_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent testIpIntent = new Intent(loginActivity, SetTestIpActivity.class);
                startActivity(testIpIntent);
            }
        });
    }


    /**
     * Fills only the phone box, and only when the remember flag is true.
     */
    public void restoreLoginInfo() {
        boolean isRemeber = prefs.getBoolean("isRemeber", false);
        if (isRemeber) {
            String number = prefs.getString("number", "");
            phoneInput.setText(number);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone);
        loginActivity = this;
        requestQueue = Volley.newRequestQueue(this);
        initViews();
        prefs = getSharedPreferences("config_admin", MODE_PRIVATE);
        checkNetwork();
        // Any stored non-empty number, such as one saved earlier by this screen, starts
        // MainActivity and finishes this one. finish does not end onCreate, so the lines after
        // this block still run.
        if (!prefs.getString("number", "").equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        restoreLoginInfo();
        loginInfo = new LoginInfoBean();

    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First Back press resets the global tab host, when one is present, to tab 0 and closes
        // this screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (globalVar != null) {
                if (globalVar.getTabHost() != null) {
                    globalVar.getTabHost().setCurrentTab(0);
                    System.out.println("setCurrentTab(0)");
                }
            }
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
