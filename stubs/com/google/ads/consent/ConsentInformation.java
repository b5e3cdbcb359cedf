// Stand-in for the Consent SDK's consent information: the EEA from the network country, the status the user chose before.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList(("at be bg hr cy cz dk ee fi fr de gr hu ie it lv lt lu mt nl pl pt"
            + " ro sk si es se gb is li no ch").split(" "));
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        return country == null || country.isEmpty() || EEA.contains(country.toLowerCase());
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once from the locally saved choice, whereas the real SDK asks its server and
        // can call onFailedToUpdateConsentInfo.
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(preferences(context).getString("status", "UNKNOWN")));
    }
}
