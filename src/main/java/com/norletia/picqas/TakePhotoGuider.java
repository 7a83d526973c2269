package com.norletia.picqas;

import com.norletia.picqas.activity.CameraSkillsActivity;

/**
 * The photo-taking guide opened from the camera screen's guide button. It shows the same
 * photo tips as the camera tab's help screen, CameraSkillsActivity.
 */
public class TakePhotoGuider extends CameraSkillsActivity {
}
