// Stand-in for Google Fit (play-services-fitness), which no registry serves: hands out the
// stand-in HistoryClient, which reads StepStore. Any account, null included, is accepted.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}
