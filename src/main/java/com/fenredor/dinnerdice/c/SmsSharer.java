/*
 * Shares a chosen restaurant by text message: buildMessage assembles one line from the name, the
 * address and any location and phone fields that are present, and share sends it through an intent
 * chosen by Android version.
 */
package com.fenredor.dinnerdice.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.fenredor.dinnerdice.a.Restaurant;

public class SmsSharer {

    private Context context;

    public SmsSharer(Context context) {
        this.context = context;
    }

    private String buildMessage(Restaurant restaurant) {
        StringBuffer msg = new StringBuffer();
        msg.append("I am going to ");
        msg.append(restaurant.name);
        msg.append(" at ");
        msg.append(restaurant.address);
        if (restaurant.city != null) {
            msg.append(' ');
            msg.append(restaurant.city);
        }
        if (restaurant.neighborhood != null) {
            msg.append(' ');
            msg.append(restaurant.neighborhood);
        }
        if (restaurant.state != null) {
            msg.append(' ');
            msg.append(restaurant.state);
        }
        if (restaurant.phone != null) {
            msg.append(' ');
            msg.append(Restaurant.formatPhone(restaurant.phone));
        }
        return msg.toString();
    }

    /**
     * NewApi is suppressed because getDefaultSmsPackage exists only from KitKat on, and the SDK
     * check below keeps older devices off that path.
     */
    @SuppressLint("NewApi")
    public void share(Restaurant restaurant) {
        String msg = buildMessage(restaurant);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KITKAT style messaging
            String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            // When no default SMS app is reported, the package is left unset so that any app
            // taking ACTION_SEND text can receive the message.
            if (defaultPackageName != null) {
                shareIntent.setPackage(defaultPackageName);
            }
            context.startActivity(shareIntent);
        } else {
            // Old timey style
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", msg);
            context.startActivity(sendIntent);
        }
    }
}
