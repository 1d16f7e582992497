package com.lanrenia.sdk.analy.api;

/**
 * 支付渠道名称。Gives the channel name reported with a purchase event for OrderInfo's pay channel.
 */
public class PayChannels {

    /**
     * Turns a numeric pay channel into its reported name, which is just the decimal text, so 3
     * gives "3" and -1 gives "-1".
     */
    public static String getPayChannel(int payChannel) {
        return String.valueOf(payChannel);
    }
}
