/*
 * Robolectric test that pays an unpaid order from the orders tab through a fake WeChat API. It
 * places an order on the server, opens the unpaid list, picks WeChat in the pay dialog and
 * captures the PayReq the app sends. It then checks the request's fields and recomputes its MD5
 * sign. A second pay tap, left on the dialog's default choice, must start AlipayActivity. The fake
 * API sits in the static AppConst.wxapi, which is cleared after each test.
 */
package com.dorvivia.wmpt;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.alipay.AlipayActivity;
import com.dorvivia.wmpt.fragment.OutOrderFragment;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.view.OrderTailView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderAdapterPayTest extends TestBase {
    /**
     * One-slot holder that the fake IWXAPI's sendReq writes into, since an anonymous class can
     * only assign through an effectively final reference; null until the app sends a request.
     */
    private final PayReq[] sent = new PayReq[1];

    /**
     * AppConst.wxapi is static, so without this reset the fake would stay in place for later tests
     * in the same run.
     */
    @After
    public void dropWxapi() {
        AppConst.wxapi = null;
    }

    /**
     * Depth-first search through a fragment list and every child fragment manager below it. A null
     * list counts as empty and null entries are skipped; returns the first instance of type, or
     * null.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments == null ? java.util.Collections.<Fragment>emptyList() : fragments) {
            Fragment found = f == null ? null : type.isInstance(f) ? f : find(f.getChildFragmentManager().getFragments(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Places an unpaid WeChat-pay order for the logged-in user and returns its number. */
    private static String unpaidOrder() throws Exception {
        // Filled only by onResponse and polled by waitFor; onError leaves it null, so the wait
        // ends only when the server answers with data.
        final Object[] number = new Object[1];
        HttpUtils.postAsync(RuntimeEnvironment.getApplication(), "https://www.shop.example/gjsdk/order/insertAndroid",
                new HttpUtils.ResultCallback<ResultData<Map<String, Object>>>() {
                    public void onError(int statusCode, Throwable error) {
                    }

                    public void onResponse(ResultData<Map<String, Object>> response) {
                        number[0] = response.getData().get("orderNumber");
                    }
                }, new String[]{"dataJson", "{\"addressId\":1,\"payWay\":2,\"orderProductVOs\":[{\"productId\":1,\"storeId\":1,\"productCount\":1}]}"});
        waitFor(() -> number[0] != null);
        return number[0].toString();
    }

    /** Job 15: the pay button of an unpaid order goes through order/check and weixinpay/pay to a signed PayReq; the dialog opens again on its first choice, Alipay. */
    @Test
    public void unpaidOrderPaysWithWeChat() throws Exception {
        login();
        String number = unpaidOrder();
        AppConst.wxapi = new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                sent[0] = (PayReq) req;
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.tv_tab_order);
        click(main.getWindow().getDecorView(), R.id.tv_daifukuan);
        Fragment unpaid = find(main.getSupportFragmentManager().getFragments(), OutOrderFragment.DaifukuanFragment.class);
        final ListView lv = (ListView) unpaid.getView().findViewById(R.id.order_list_base_list);
        // Each order takes two rows, its header at index 0 and an OrderTailView at index 1, so
        // more than one child means the first order is fully laid out.
        waitFor(() -> lv.getChildCount() > 1);
        assertEquals(number, ((TextView) lv.getChildAt(0).findViewById(R.id.tv_order_number)).getText().toString());
        View pay = ((OrderTailView) lv.getChildAt(1)).getTv_goto_pay();
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Selects the dialog's second item (index 1). Per the test's comment the first is Alipay,
        // so this picks WeChat before confirming.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> sent[0] != null);

        PayReq req = sent[0];
        assertEquals("wx" + number, req.prepayId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        // Rebuilds the string the sign must cover: keys in alphabetical order as key=value joined
        // by &, then the partner key appended as &key=. %032X prints the MD5 as 32 upper-case hex
        // digits and left-pads with zeros when the digest's leading bytes are zero.
        String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + req.prepayId + "&timestamp=" + req.timeStamp + "&key=stand-in-partner-key";
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))), req.sign);

        // The second tap reopens the dialog. Confirming without choosing an item relies on its
        // default selection, which must lead to AlipayActivity.
        pay.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The launch follows an async step, so the test waits for an intent to be queued before
        // taking it with nextStarted.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AlipayActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
