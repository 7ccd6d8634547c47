/*
 * Signs a staff account in against the server and keeps the result in the "config_admin"
 * preferences. onCreate wires the views and opens those preferences. It then restores any
 * remembered name and password, and only after that creates the empty LoginInfoBean that the
 * response handler fills. A button tap checks the name and calls login, which posts username and
 * password through a Volley queue. On success the session token and user bean go into
 * SystemGlobalVar, the preferences are rewritten, and MainActivity replaces this screen. The
 * global progress dialog is shown before the request and dismissed in both the success and the
 * error listener.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class LoginActivity extends Activity {
    /**
     * Self-reference used as the Context inside anonymous listeners, where "this" would mean the
     * listener object.
     */
    LoginActivity loginActivity;
    RequestQueue requestQueue;
    SystemGlobalVar globalVar = null;
    EditText accountInput = null;
    EditText passwordInput = null;
    Button loginButton = null;
    Button settingsButton = null;
    GpsInfoBean gpsInfo = new GpsInfoBean();
    CheckBox autoLoginCheck;
    CheckBox rememberPasswordCheck;
    private SharedPreferences prefs;
    LoginInfoBean loginInfo;
    private boolean networkAvailable = false;
    /**
     * Reused across login attempts; each call overwrites the same two keys, so values from an
     * earlier attempt are replaced rather than accumulated.
     */
    HashMap<String, String> requestParams = new HashMap<String, String>();

    /**
     * Writes the remember flag, name, password and uid through one editor and commits
     * synchronously. restoreLoginInfo later reads back the flag, name and password. This method
     * does not set the bean's password, so it stores whatever value the bean already holds.
     */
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
     * Needs onCreate to have set globalVar, requestQueue and loginInfo. The response arrives later
     * on the main thread through the two listeners passed below.
     */
    private void login() {
        globalVar.showProgressDialog(this);

        requestParams.put("username", accountInput.getText().toString());
        requestParams.put("password", passwordInput.getText().toString());

        String url = ServerUrls.TOILET_URL + "/cms/joggleAndroid/joggle_admin_login.do";

        JsonPostRequest jsonPost = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                globalVar.dismissProgressDialog();
                try {

                    // When the success flag is false, the server's message field is shown as a
                    // toast and the user stays on this form.
                    if (response.getBoolean("success")) {
                        String token = response.getString("sessionInfoId");
                        globalVar.setToken(token);
                        JSONObject info = response.getJSONObject("user");
                        loginInfo.setLoginName(info.getString("username"));
                        loginInfo.setUid(info.getString("userid"));
                        loginInfo.setName(info.getString("fullname"));
                        // The typed password is copied into the bean only when the remember box is
                        // checked. The flag saved with it decides whether restoreLoginInfo refills
                        // the fields on the next launch.
                        if (rememberPasswordCheck.isChecked()) {
                            loginInfo.setPsd(passwordInput.getText().toString());
                            saveLoginInfo(true, loginInfo);
                        } else {
                            saveLoginInfo(false, loginInfo);
                        }

                        globalVar.setLoginInfo(loginInfo);
                        Intent intent = new Intent(loginActivity, MainActivity.class);

                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        if (!response.getBoolean("success")) {
                            String msg = response.getString("message");
                            ToastUtils.show(loginActivity, msg);
                            return;
                        }

                    }
                } catch (JSONException e) {
                    // A missing key such as sessionInfoId or user throws here. The exception is
                    // only printed; the dialog was already dismissed, so the user stays on the
                    // form with no message.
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
        // 发送请求到请求队列
        requestQueue.add(jsonPost);

    }

    /**
     * Must run after setContentView, because every lookup targets the login layout. It also sets
     * globalVar, which login and onKeyDown depend on.
     */
    private void initViews() {
        globalVar = (SystemGlobalVar) getApplicationContext();
        accountInput = (EditText) findViewById(R.id.gonghao);
        passwordInput = (EditText) findViewById(R.id.psd);
        loginButton = (Button) findViewById(R.id.loginbt);
        autoLoginCheck = (CheckBox) findViewById(R.id.zidongcb);
        rememberPasswordCheck = (CheckBox) findViewById(R.id.jizhupsdcb);

        accountInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v,
                                                  int actionId,
                                                  KeyEvent event) {
                        passwordInput.requestFocus();

                        // Focus always moves to the password box. The action counts as consumed
                        // only for an actual Enter key event, so IME actions that arrive with a
                        // null event fall through to default handling.
                        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                    }
                });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the account name is checked. A name that is blank after trimming, such as "
                // ", shows a toast and sends nothing, while an empty password is still sent to the
                // server.
                if (accountInput.getText() == null || "".equals(accountInput.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, "登录名不能为空", Toast.LENGTH_LONG).show();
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
     * Requires prefs, which is why onCreate opens the preferences before calling this. When the
     * flag is false or absent, the fields keep their layout contents.
     */
    public void restoreLoginInfo() {
        boolean isRemeber = prefs.getBoolean("isRemeber", false);
        if (isRemeber) {
            String number = prefs.getString("number", "");
            String password = prefs.getString("password", "");
            rememberPasswordCheck.setChecked(true);
            accountInput.setText(number);
            passwordInput.setText(password);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        loginActivity = this;
        requestQueue = Volley.newRequestQueue(this);
        initViews();

        prefs = getSharedPreferences("config_admin", MODE_PRIVATE);

        checkNetwork();
        restoreLoginInfo();
        // The bean must exist before the first response arrives, since the success listener writes
        // into it.
        loginInfo = new LoginInfoBean();

    }

    @Override
    protected void onDestroy() {
        // Stops the request queue's dispatching when the screen is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first Back press (repeat count 0). It resets the global tab host, if
        // one is registered, to its first tab and then closes the screen.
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
