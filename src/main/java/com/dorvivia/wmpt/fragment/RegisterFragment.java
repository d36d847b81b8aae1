/*
 * Registers a user by phone number, SMS code and password. getCode checks the phone, disables the
 * code button and posts a code request; on success a Timer ticks once a second, and each tick
 * posts to mHandler, which shows the countdown on the button and, when time runs out, restores and
 * re-enables it. An SMS broadcast receiver, registered in onCreateView and released in onDestroy,
 * fills the code field from incoming messages. register validates every field, posts them with
 * LoginRegisterActivity.openId, and on success caches the returned user and finishes the hosting
 * activity.
 */
package com.dorvivia.wmpt.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.broadcast.SMSBroadcastReceiver;
import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.UserInfoCache;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private View mParent;
    private EditText edt_phone;
    private EditText edt_code;
    private TextView tv_get_code;
    private EditText edt_password;
    private EditText edt_password_second;
    private TextView tv_register;
    private Timer mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_register, container, false);
        initView();

        // onCreateView can run again for the same instance when its view is recreated, so an
        // earlier receiver is unregistered before a new one replaces it.
        if (smsBroadcastReceiver != null) {
            getContext().unregisterReceiver(smsBroadcastReceiver);
        }
        smsBroadcastReceiver = new SMSBroadcastReceiver(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String code) {
                edt_code.setText(code);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        getContext().registerReceiver(smsBroadcastReceiver, filter);
        return mParent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the timer is cancelled as well, so its
        // thread stops posting ticks after the fragment is destroyed.
        if (smsBroadcastReceiver != null) {
            getContext().unregisterReceiver(smsBroadcastReceiver);
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private SMSBroadcastReceiver smsBroadcastReceiver;

    private void initView() {
        edt_phone = mParent.findViewById(R.id.edt_phone);
        edt_code = mParent.findViewById(R.id.edt_code);
        tv_get_code = mParent.findViewById(R.id.tv_get_code);
        edt_password = mParent.findViewById(R.id.edt_password);
        edt_password_second = mParent.findViewById(R.id.edt_password_second);
        tv_register = mParent.findViewById(R.id.tv_register);


        tv_get_code.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_register:
                register();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        click(v);
    }

    private void getCode() {

        String phone = edt_phone.getText().toString();
        if (!phone.matches("(1|861)(3|5|7|8)\\d{9}$*")) {
            T.showShort(getContext(),"请输入正确的手机号码");
            return;
        }

        // The button stays disabled until mHandler gets message 0, which every failure path below
        // sends and which the countdown sends when it ends.
        tv_get_code.setEnabled(false);
        postAsync("https://www.api-host.example/gjsdk/user/code4register", new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onError(int statusCode, Throwable error) {
                T.showShort(getContext(),"error");
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(ResultData response) {
                if (response == null) {
                    T.showShort(getContext(),"error");
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                if (response.getCode() == 200) {
                    // Sixty one-second ticks, the first after 500 ms; any earlier timer is
                    // cancelled so two tasks never drive the countdown at once.
                    time = 60;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();

                    mTimer.schedule(new MyTimerTask(), 500, 1000);
                } else {
                    T.showShort(getContext(), response.getMsg());
                    mHandler.sendEmptyMessage(0);
                }
            }
        }, new String[][]{{"phone", phone}});
    }

    private void register() {
        String phone = edt_phone.getText().toString();
        if (!phone.matches("(1|861)(3|5|7|8)\\d{9}$*")) {
            T.showShort(getContext(),"请输入正确的手机号码");
            return;
        }

        final String code = edt_code.getText().toString();
        // Only a minimum length of 6 is checked; longer input is sent as typed.
        if (code.length() < 6) {
            T.showShort(getContext(),"请输入正确的验证码");
            return;
        }

        // Checks run in the order phone, code, password format, then match, and the first failure
        // shows its message and returns without posting.
        final String password = edt_password.getText().toString();
        String password2 = edt_password_second.getText().toString();

        if (!password.matches("^[0-9a-zA-Z]{6,15}$")) {
            T.showShort(getContext(),"格式必须为6-15位的字母数字组合");
            return;
        }

        if (!password.equals(password2)) {
            T.showShort(getContext(),"两次输入不一致,请检查");
            return;
        }


        postAsync("https://www.api-host.example/gjsdk/user/insert", new HttpUtils.ResultCallback<ResultData<User>>() {
            @Override
            public void onError(int statusCode, Throwable error) {
                T.showShort(getContext(),"error");
            }

            @Override
            public void onResponse(ResultData<User> response) {

                if (response.getCode() == 200) {
                    T.showShort(getContext(),"注册成功");
                    // The typed password is set on the returned user before it is cached, and
                    // finishing assumes getContext() is the hosting Activity.
                    response.getData().setPassword(password);
                    UserInfoCache.saveUser(response.getData());
                    ((Activity) getContext()).finish();
                } else {
                    T.showShort(getContext(), response.getMsg());
                }
            }
        }, new String[]{"phone", phone}, new String[]{"code", code}, new String[]{"password", password},
                new String[]{"appOpenId", LoginRegisterActivity.openId});
    }

    /**
     * Countdown seconds: MyTimerTask reads this on the timer thread and mHandler decrements it;
     * -100 marks a finished countdown until message 0 sets it back to 0.
     */
    private int time = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The post-decrement shows the current value and then lowers it: starting at
                    // 60 the text runs 60s, 59s and so on down to 1s, after which the next tick
                    // sees 0.
                    tv_get_code.setText(time-- + "s");
                    break;
                case 200:
                    tv_get_code.setText("获取");
                    break;
                // Returns the button to its idle state for a new request, after a failure or a
                // finished countdown.
                case 0:
                    time = 0;
                    tv_get_code.setText("获取");
                    tv_get_code.setEnabled(true);
                    break;
            }
        }
    };

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's thread, so it never touches views and only sends messages for
            // mHandler to apply.
            if (time <= 0) {
                mTimer.cancel();
                time = -100;
                mHandler.sendEmptyMessage(0);
            } else {
                if (time <= 0) {
                    mHandler.sendEmptyMessage(200);
                } else {
                    mHandler.sendEmptyMessage(100);
                }
            }
        }
    }
}
