/*
 * Inherits PlainPageActivity unchanged, so it lists its launch extras as text.
 */
package com.caldanor.nmg.cloud.activity;

import com.caldanor.nmg.ui.activity.PlainPageActivity;

public class CloudMainActivity extends PlainPageActivity {
}
