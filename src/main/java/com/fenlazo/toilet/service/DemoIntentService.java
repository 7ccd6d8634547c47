/*
 * Receives callbacks from the push SDK's GTIntentService and turns them into app actions. The
 * client id and each non-null transmitted payload are posted as Messages to SystemGlobalVar's
 * handler, with what = 1 for the id and 0 for a payload. A payload is also parsed as JSON to raise
 * a dispatch notification whose tap opens ChoiceAcceptActivity. Command results are routed by
 * their action number to handlers that map the result code to a string resource and log it. The
 * payload text is kept in lastPayload between onReceiveMessageData and buildContentIntent, so the
 * notification's intent carries the payload that raised it.
 */
package com.fenlazo.toilet.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.fenlazo.toilet.car.ChoiceAcceptActivity;
import com.fenlazo.utils.LogUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    /**
     * 为了观察透传数据变化.
     */
    private static int transmitCount = 0;

    /**
     * Set in onReceiveMessageData just before showDispatchNotification, which reads it back
     * through buildContentIntent. It is an instance field, so it lives only as long as this
     * service object, and a null payload leaves the previous value in place.
     */
    String lastPayload;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GetuiSdkDemo", "onReceiveClientId -> " + "clientid = " + clientid);
        // Type 1 marks a client id for the receiving handler and payloads go with type 0, so the
        // handler tells the two apart by msg.what.
        sendToHandler(clientid, 1);
    }

    private void sendToHandler(String content, int type) {
        // Message.obtain reuses a Message from the shared pool instead of allocating one; the
        // content travels in obj to whatever handler SystemGlobalVar.sendToHandler forwards to.
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = content;
        SystemGlobalVar.sendToHandler(msg);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GetuiSdkDemo", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d("GetuiSdkDemo", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        // Logged before the null check, so a missing payload shows up here as the tag followed by
        // "null".
        LogUtils.log("DemoIntentService" + (payload == null ? null : new String(payload)));

        if (payload == null) {
            Log.e("GetuiSdkDemo", "receiver payload = null");
        } else {
            // new String(payload) decodes the bytes with the platform default charset.
            lastPayload = new String(payload);
            Log.d("GetuiSdkDemo", "receiver payload = " + lastPayload);

            // 收到测试透传数据时追加计数
            if (lastPayload.equals(getResources().getString(R.string.push_transmission_data))) {
                // The count is appended before it is incremented, so the first matching test
                // payload gets "-0", the second "-1", and so on. transmitCount is static, so the
                // sequence continues across service instances in the same process.
                lastPayload = lastPayload + "-" + transmitCount;
                transmitCount++;
            }

            LogUtils.log("DemoIntentService===========弹通知");
            // The notification is attempted before the handler message. If the payload is not
            // JSON, showDispatchNotification swallows the JSONException and only the handler
            // message goes out.
            showDispatchNotification(lastPayload);
            sendToHandler(lastPayload, 0);

        }

        Log.d("GetuiSdkDemo", "----------------------------------------------------------------------------------------------");
    }


    private void showDispatchNotification(String payload) {
        try {
            // The payload must be a JSON object with string fields serviceContent and memberName.
            // A missing field or non-JSON text throws JSONException, which is caught below, and
            // then no notification is posted.
            JSONObject jsonObject = new JSONObject(payload);
            NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this);

            String contentTitle = "您有一条派单信息";
            String contentText = "服务内容：" + jsonObject.getString("serviceContent") + "   会员名：" + jsonObject.getString("memberName");
            String tickerText = "派单通知来啦";

            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(buildContentIntent())
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher);

            // Id 0 is used for every dispatch notice, so a new one replaces one still showing
            // instead of stacking.
            mNM.notify(0, builder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts lastPayload under "data" for ChoiceAcceptActivity. Request code 0 with
     * FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent first, so only the newest
     * notification's tap intent stays valid and carries the current payload.
     */
    public PendingIntent buildContentIntent() {
        Intent intent = new Intent(DemoIntentService.this,
                ChoiceAcceptActivity.class);
        intent.putExtra("data", lastPayload);
        return PendingIntent.getActivity(DemoIntentService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GetuiSdkDemo", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GetuiSdkDemo", "onReceiveCommandResult -> " + cmdMessage);

        // The action number decides which message subclass cmdMessage is cast to. Actions other
        // than 10009, 10010, 10011 and 10006 are only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if (action == 10006) {
            logFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
        // Integer.valueOf throws NumberFormatException if the code is not a decimal integer, which
        // ends this callback. A code that parses but is not listed, for example 20007, keeps the
        // unknown-exception text; "20002" selects add_tag_error_frequency.
        int int_code = Integer.valueOf(code);
        int text = R.string.add_tag_unknown_exception;
        switch (int_code) {
            case 0:
                text = R.string.add_tag_success;
                break;
            case 20001:
                text = R.string.add_tag_error_count;
                break;
            case 20002:
                text = R.string.add_tag_error_frequency;
                break;
            case 20003:
                text = R.string.add_tag_error_repeat;
                break;
            case 20004:
                text = R.string.add_tag_error_unbind;
                break;
            case 20005:
                text = R.string.add_tag_unknown_exception;
                break;
            case 20006:
                text = R.string.add_tag_error_null;
                break;
            case 20008:
                text = R.string.add_tag_error_not_online;
                break;
            case 20009:
                text = R.string.add_tag_error_black_list;
                break;
            case 20010:
                text = R.string.add_tag_error_exceed;
                break;
            default:
                break;
        }

        Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        int text = R.string.bind_alias_unknown_exception;
        // Uses the same scheme as handleSetTagResult with codes in the 30000 range. Code 30004 has
        // no case, so it keeps the default unknown text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d("GetuiSdkDemo", "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleUnBindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        int text = R.string.unbind_alias_unknown_exception;
        // Mirrors handleBindAliasResult code for code, but picks the unbind_alias strings.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d("GetuiSdkDemo", "unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }


    /**
     * Only logs the feedback fields; nothing is stored or sent back.
     */
    private void logFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d("GetuiSdkDemo", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

}
