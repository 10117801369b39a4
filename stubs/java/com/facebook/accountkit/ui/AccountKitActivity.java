// Stand-in for Facebook Account Kit AccountKitActivity: asks for a phone number and returns a locally signed-in account token.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    /**
     * Unlike Account Kit, this stub does not read the configuration extra and neither sends nor
     * checks a confirmation code, so any number of six or more digits signs in at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without a number answers "cancelled".
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null)));
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(v -> {
            String number = phone.getText().toString().replaceAll("[^0-9+]", "");
            if (number.replace("+", "").length() < 6) {
                phone.setError("Enter a phone number");
                return;
            }
            // The same number always signs in the same local account.
            String accountId = String.valueOf(UUID.nameUUIDFromBytes(number.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
            AccessToken token = new AccessToken(accountId, UUID.randomUUID().toString().replace("-", ""));
            AccountKit.setCurrentAccessToken(token);
            setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(token)));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(phone);
        root.addView(next);
        setContentView(root);
    }
}
