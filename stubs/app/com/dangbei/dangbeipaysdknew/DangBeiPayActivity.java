package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for DangBei's pay screen (a billing service, not rebuilt): it takes the extras PID
 * and order and finishes at once with back=2 (unpaid), or back=1 once a test has called
 * setPays(true).
 */
public class DangBeiPayActivity extends Activity {

    private static boolean pays = false;

    public static void setPays(boolean paid) {
        pays = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("order");
        Log.i("DangBeiPay", "PID=" + getIntent().getStringExtra("PID") + " order=" + order);
        Intent result = new Intent();
        result.putExtra("back", pays ? 1 : 2);
        result.putExtra("Out_trade_no", order);
        setResult(RESULT_OK, result);
        finish();
    }
}
