// Stand-in for the Jumio SDK's default ID-verification screen (com.jumio.defaultui.JumioActivity):
// the Maven registry does not serve the Jumio SDK, and the ID-verification service it talks to
// (camera capture of the licence, upload, checking) can't be had. Only the members the app calls
// are written here. It shows nothing and answers at once: a started workflow (a token was given)
// counts as submitted, without a token it fails. The attempt itself is the one the backend
// stand-in recorded when the check was started; this screen reports nothing to it.
package com.jumio.defaultui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jumio.sdk.result.JumioResult;

public class JumioActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.jumio.defaultui.EXTRA_TOKEN";
    public static final String EXTRA_DATACENTER = "com.jumio.defaultui.EXTRA_DATACENTER";
    public static final String EXTRA_RESULT = "com.jumio.defaultui.EXTRA_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, new JumioResult(token != null && !token.isEmpty()));
        setResult(RESULT_OK, data);
        finish();
    }
}
