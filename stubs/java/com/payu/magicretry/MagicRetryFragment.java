/*
 * Stand-in for PayU's magic-retry fragment (not served by any registry here): the screen that
 * offers to retry a failed bank page, and the callback the hosting activity implements.
 */
package com.payu.magicretry;

import androidx.fragment.app.Fragment;

public class MagicRetryFragment extends Fragment {
    public interface ActivityCallback {
        void showMagicRetry();

        void hideMagicRetry();
    }
}
