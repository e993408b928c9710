// Stand-in for WeChat Pay's unified-order service (the merchant "unifiedorder" API), a billing service that
// cannot be reached here: it takes the order and returns a prepay id, without network. Payment itself is
// confirmed only by the notice to the order's notify URL, which this stand-in never sends.
package wxpay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Places orders with WeChat Pay.
 */
public final class UnifiedOrderService {

    /** Prepay id by trade number: placing the same order again returns the same id. */
    private static final Map<String, String> PREPAY_IDS = new HashMap<>();

    /**
     * Places an order and returns its prepay id, or null when the service refuses it (a missing
     * app id, trade number, body or notify URL, or a fee that is not positive).
     *
     * @param totalFee the amount to pay
     * @param notifyUrl where the payment notice goes once the order is paid
     */
    public static synchronized String prepayId(String appId, String outTradeNo, long totalFee, String body,
                                               String notifyUrl) {
        // Only these fields are checked here; WeChat Pay also requires a merchant id, nonce,
        // signature and trade type.
        if (isEmpty(appId) || isEmpty(outTradeNo) || isEmpty(body) || isEmpty(notifyUrl) || totalFee <= 0) {
            return null;
        }
        // A reused trade number returns its stored id even with a changed fee or body, whereas
        // WeChat Pay rejects that.
        String prepayId = PREPAY_IDS.get(outTradeNo);
        if (prepayId == null) {
            prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            PREPAY_IDS.put(outTradeNo, prepayId);
        }
        return prepayId;
    }

    /** The trade number a prepay id was given for (as WeChat Pay's order query tells), or null. */
    public static synchronized String tradeNo(String prepayId) {
        for (Map.Entry<String, String> e : PREPAY_IDS.entrySet()) {
            if (e.getValue().equals(prepayId)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
