package com.beldavia.syau;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class StudentCourseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView or the call throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_student_course);
        // Custom title layout can only be set after setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_student_course_title);
    }
}
