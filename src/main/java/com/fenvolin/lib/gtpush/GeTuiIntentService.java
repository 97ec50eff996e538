/*
 * Receives callbacks from the push SDK and forwards the useful ones to PushHelper, each tagged
 * with PushType.GETUI. Transmitted payloads are decoded to text and passed on as push data with
 * false. Clicked notifications pass their content both as a click and as push data with true.
 * Non-empty client ids go on as push tokens, and shown notifications are reported too. Service
 * pid, online state and command results are only logged, with no state kept between calls.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */

public class GeTuiIntentService extends GTIntentService {
    private static final Logger logger = LoggerFactory.getLogger("Getui");

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        logger.d("onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        logger.d("onReceiveMessageData -> TaskId = " + msg.getTaskId());
        // getPayload may return null; then the message is only logged.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            logger.d("onReceiveMessageData -> " + data);
            // false marks a transmitted message; the notification-click path makes the same call
            // with true.
            PushHelper.onReceivePushData(context, PushConstants.PushType.GETUI, data, false);
        } else {
            logger.e("receiver payload = null");
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        logger.d("onReceiveClientId -> clientid = " + clientid);

        // Null or empty ids are skipped, so PushHelper never receives a blank token.
        if(!TextUtils.isEmpty(clientid)){
            PushHelper.onReceivePushToken(context, PushConstants.PushType.GETUI, clientid);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        logger.d("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        logger.d("onReceiveCommandResult -> " + cmdMessage);
        // Only one action value is handled; any other command result is logged above and then
        // dropped.
        int action = cmdMessage.getAction();
        // 10009: result of a set-tag command
        if (action == 10009) {
            // The cast assumes every result with this action is a SetTagCmdMessage; any other
            // subtype would throw ClassCastException.
            handleSetTagResult(((SetTagCmdMessage) cmdMessage));
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        logger.d("onNotificationMessageArrived-" + msg.getContent() + "-" + true);
        PushHelper.onPushMessageShown(context, PushConstants.PushType.GETUI, msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        logger.d("onNotificationMessageClicked-" + msg.getContent() + "-" + true);
        PushHelper.onPushMessageClicked(context, PushConstants.PushType.GETUI, msg.getContent());

        // After the click is reported, the same content is also delivered as push data, with true
        // where the transmit path passes false.
        PushHelper.onReceivePushData(context, PushConstants.PushType.GETUI, msg.getContent(), true);
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Default text, kept for code 20005 and for any code without its own case.
        String text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
        // code must be a decimal integer string; Integer.valueOf throws NumberFormatException on
        // null or non-numeric input, and nothing is logged then.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f";
                break;

            case 20001:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag\u6570\u91cf\u8fc7\u5927, \u6700\u5927\u4e0d\u80fd\u8d85\u8fc7200\u4e2a";
                break;

            case 20002:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u9891\u7387\u8fc7\u5feb, \u4e24\u6b21\u95f4\u9694\u5e94\u5927\u4e8e1s\u4e14\u4e00\u5929\u53ea\u80fd\u6210\u529f\u8c03\u7528\u4e00\u6b21";
                break;

            case 20003:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u6807\u7b7e\u91cd\u590d";
                break;

            case 20004:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u670d\u52a1\u672a\u521d\u59cb\u5316\u6210\u529f";
                break;

            case 20005:
                break;

            case 20006:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag \u4e3a\u7a7a";
                break;

            case 20008:
                text = "\u8fd8\u672a\u767b\u9646\u6210\u529f";
                break;

            case 20009:
                text = "\u8be5\u5e94\u7528\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d,\u8bf7\u8054\u7cfb\u552e\u540e\u652f\u6301!";
                break;

            case 20010:
                text = "\u5df2\u5b58 tag \u8d85\u8fc7\u9650\u5236";
                break;

            default:
                break;
        }

        // The result only reaches the debug log; nothing is returned or forwarded.
        logger.d("setTag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

}
