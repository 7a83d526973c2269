package com.norletia.picqas.activity;

import android.content.Context;
import android.content.Intent;

import com.norletia.picqas.OpsDetailActivity;

/**
 * The page of one banner or activity from the ops list. It is OpsDetailActivity's WebView page;
 * the launcher below hands it the banner's url and name under the extras that page reads.
 */
public class AdvertisementDetailActivity extends OpsDetailActivity {

    /**
     * Opens the page of url with title as its heading.
     */
    public static void AdvertisementDetailActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, AdvertisementDetailActivity.class);
        intent.putExtra("imageUrl", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
