package com.elnorex.phonelocation.activity;

import com.elnorex.phonelocation.activity.setting.WebActivity;

/**
 * The user agreement.
 */
public class ProtocolActivity extends WebActivity {
}
