package com.dorvivia.wmpt.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码: reads an SMS_RECEIVED broadcast and hands the first run of exactly 6 digits in the
 * message to the listener. A message without such a run reports nothing.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The lookarounds stop six digits from matching inside a longer number. For example, "1234567"
     * gives nothing, while "码123456。" gives 123456.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    private MessageListener mListener;

    public SMSBroadcastReceiver(MessageListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        // A long SMS can arrive in parts. The parts are joined in order before searching, so a
        // code split across two parts still matches.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getMessageBody());
        }
        Matcher matcher = CODE.matcher(text);
        // Only the first match is reported, and the listener is called at most once per broadcast.
        if (matcher.find()) {
            mListener.onReceived(matcher.group());
        }
    }

    public interface MessageListener {
        void onReceived(String code);
    }
}
