package cn.jj.jjgamesdk.pay;

import cn.jj.jjgamesdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class PaymentActivityTest extends SdkTestBase {

    @Test
    public void closesAtOnceWithoutItsParam() {
        JJGamePaymentActivity activity = Robolectric.buildActivity(JJGamePaymentActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
