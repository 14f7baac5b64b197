/*
 * Inherits PlainPageActivity as is and lists its extras as text.
 */
package com.caldanor.nmg.ui.activity;

public class HealthCodeManageActivity extends PlainPageActivity {
}
