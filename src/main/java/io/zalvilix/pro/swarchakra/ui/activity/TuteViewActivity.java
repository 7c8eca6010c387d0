package io.zalvilix.pro.swarchakra.ui.activity;

/**
 * The default tutorial viewer (ZalvilixSDK.TYPE_DEFAULT); it shows a tutorial the same way as
 * IntroTuteViewActivity.
 */
public class TuteViewActivity extends IntroTuteViewActivity {
}
