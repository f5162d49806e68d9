/*
 * Stand-in for the PayU SDK (not served by any registry here): keeps a card's one-click merchant
 * hash under its card token.
 */
package com.payu.india.Payu;

import android.content.Context;

public class PayuUtils {
    public void storeInSharedPreferences(Context context, String cardToken, String merchantHash) {
        context.getSharedPreferences("payu_one_click", Context.MODE_PRIVATE).edit().putString(cardToken, merchantHash).apply();
    }
}
