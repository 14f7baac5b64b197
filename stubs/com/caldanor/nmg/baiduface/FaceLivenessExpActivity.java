package com.caldanor.nmg.baiduface;

import com.caldanor.nmg.ui.activity.PlainPageActivity;

/**
 * Stand-in for the face liveness check (it needs the camera and the face SDK): a plain screen
 * that shows the extras it is given.
 */
public class FaceLivenessExpActivity extends PlainPageActivity {
}
